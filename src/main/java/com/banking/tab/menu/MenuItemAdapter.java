/*
 * Shows menu entries as icon and title rows and highlights the one whose id matches the stored
 * currentSelectedMenuId preference. It also toggles two separator images so none appears directly
 * before the selected row. getView records the highlighted id in the static
 * BaseListAdapter.selectedMenuId. onClick requests a redraw and then hands the click to
 * BaseListAdapter.
 */
package com.banking.tab.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.banking.R;
import com.banking.adapters.BaseListAdapter;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;
import com.banking.utils.MenuItem2;

import java.util.List;

public class MenuItemAdapter extends BaseListAdapter {
	
	protected int layoutId;
	private Context context;
	
	public MenuItemAdapter(Context context) {
		super(context);
		this.context = context;
		this.layoutId = R.layout.menu_item_for_landscape;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View view = convertView;
		MenuItem2 menuItem = (MenuItem2) this.getItem(position);
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// A fresh holder is only kept for new rows; a recycled row's tag replaces it.
		ViewHolder holder = new ViewHolder();
        if (view == null) {
            view = layoutInflater.inflate(this.layoutId, null);
            holder.icon = (ImageButton) view.findViewById(R.id.buttonImage);            
            holder.title = (TextView) view.findViewById(R.id.buttonText);
            
            view.setTag(holder);
        } 
        else
        	holder = (ViewHolder) view.getTag();
        
        String title = menuItem.title;
        // Every literal "%s" is removed and the ends trimmed.
        title = title.replaceAll("%s", "");
        title = title.trim();
        
        holder.title.setText(title);
        
        // Read on every bind, so a changed selection shows at the next redraw, which onClick
        // requests.
        int menuId = AppPrefs.getInt("currentSelectedMenuId");
        if (menuId == menuItem.id) {
        	// The selected row gets the highlight background and its icon from iconId, with both
        	// separators hidden but still taking space.
        	view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menu_selected_state9));
            holder.icon.setBackgroundDrawable(context.getResources().getDrawable(menuItem.iconId));
            ImageView img = (ImageView)view.findViewById(R.id.img_verSap_pot_left);
            if(img!=null ){
            			if(position == 0){
                            img.setVisibility(View.INVISIBLE);
                        }else if(position > 0){
                        	img.setVisibility(View.INVISIBLE);
                        }else{
                        	img.setVisibility(View.GONE);
            	}
            }
            img = (ImageView)view.findViewById(R.id.img_verSap_pot);
            if(img!=null){
            	img.setVisibility(View.INVISIBLE);
            }
            // Static, so the value is shared by every BaseListAdapter subclass.
            BaseListAdapter.selectedMenuId = menuId;
        }
        else {
        	view.setBackgroundDrawable(null);
            holder.icon.setBackgroundDrawable(context.getResources().getDrawable(menuItem.id));
            
            ImageView img = (ImageView)view.findViewById(R.id.img_verSap_pot_left);
            if(img!=null){
            	// Unselected rows drop the left separator entirely.
            	img.setVisibility(View.GONE);
            }
            img = (ImageView)view.findViewById(R.id.img_verSap_pot);
            if(img!=null){
            	MenuItem2 menuItem2 = null;
	            	// Stays 0 when no item matches, so position < index is never true and every
	            	// right separator shows.
	            	int index = 0;
	            List<MenuItem2> menuItems = this.menuItems;
	            	for(int i=0;i<menuItems.size();i++){
	            		menuItem2 = menuItems.get(i);
	            		if(menuItem2!=null){
		            		if(menuItem2.id == menuId){
		            			index = i;
		            			break;
		                } 
	            		}
	            	}
	            	// No pot right before the selected menu item
	            	if(position < index && (position+1) == index){
	            		// For example, with the selected item at index 3, only row 2 hides its
	            		// right separator; when it is at index 0, none are hidden.
	            		img.setVisibility(View.GONE); 
	            	}else{
            img.setVisibility(View.VISIBLE);           
	            	}
            
        }
            // White text and the row click listener are only set on unselected rows.
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
            view.setOnClickListener(this);
        }
        
        // a pointer to the menuItem
        view.setId(menuItem.id);
        
        // The title and icon share the item id so any of the three views identifies the item.
        holder.title.setId(menuItem.id);            
        holder.icon.setId(menuItem.id);  

		return view;
	}
	
	@Override
	public void onClick (View view) {
		// The redraw is requested before the inherited click handling runs.
		notifyDataSetChanged();
		super.onClick(view);
	}
	
    private static final class ViewHolder {
        ImageView icon;
        TextView title;
    } 
}
