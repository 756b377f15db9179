/*
 * Binds MenuItem2 entries from the inherited menuItems list to rows of login_slider_rows, each
 * showing one button. getView reuses recycled rows through a ViewHolder kept in the view tag. It
 * labels the button with the item title and gives the row and the button the item's id. The
 * button's clicks go to this adapter, which is passed as the listener.
 */
package com.banking.tab.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.banking.R;
import com.banking.adapters.BaseListAdapter;
import com.banking.utils.MenuItem2;

public final class LoginSliderAdapter extends BaseListAdapter {
	
	protected int layoutId;
	private Context context;
	
	public LoginSliderAdapter(final Context context) {
		super(context);
		this.context = context;
		this.layoutId = R.layout.login_slider_rows;
	}
	
	public final View getView(final int position, final View initialView,
			final ViewGroup parent) {
		View view = initialView;
		final MenuItem2 menuItem = (MenuItem2) this.getItem(position);
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = layoutInflater.inflate(this.layoutId, null);
            // The row layout must contain a Button with id login_menu_locations, or the cast and
            // later setText fail.
            holder.button = (Button) view.findViewById(R.id.login_menu_locations);            
            
            view.setTag(holder);
        } 
        else
        	holder = (ViewHolder) view.getTag();
        // Text and ids are set on every bind, because a recycled row still carries the previous
        // item's values.
        holder.button.setText(menuItem.title);
        
        // a pointer to the menuItem
        view.setId(menuItem.id);
        
        // register the click event
        holder.button.setOnClickListener(this);
            
        holder.button.setId(menuItem.id);           
        
		return view;
	}
	
	@Override
	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public final int getCount() {
		return menuItems.size();
	}

	public final Object getItem(final int position) {
		return menuItems.get(position);
	}

	public final long getItemId(final int position) {
	    // Every item reports id 0; the menu id lives on the views instead.
	    return 0;
	}
	
    private static final class ViewHolder {
        Button button;
    }	
}
