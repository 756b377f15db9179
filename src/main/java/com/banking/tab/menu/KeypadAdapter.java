package com.banking.tab.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.banking.R;
import com.banking.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom adapter for the money control keypad.
 *
 */
public final class KeypadAdapter extends BaseAdapter {
	
	/**
	 * Items of the grid buttons.
	 */
	private static List<KeypadItem> items;
	/**
	 * Click event handler.
	 */
	public View.OnClickListener	clickListener;
	
    static {
    	// Twelve cells in order: 1 to 9, a blank (type 2), 0, and the back key (type 1). The list
    	// is static, so all instances share it and a position always maps to the same cell.
    	items = new ArrayList<KeypadAdapter.KeypadItem>();
    	items.add(new KeypadItem("1", 0));
    	items.add(new KeypadItem("2", 0));
    	items.add(new KeypadItem("3", 0));
    	items.add(new KeypadItem("4", 0));
    	items.add(new KeypadItem("5", 0));
    	items.add(new KeypadItem("6", 0));
    	items.add(new KeypadItem("7", 0));
    	items.add(new KeypadItem("8", 0));
    	items.add(new KeypadItem("9", 0));
    	items.add(new KeypadItem(" ", 2));
    	items.add(new KeypadItem("0", 0));
    	items.add(new KeypadItem(" ", 1));
    }
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public final Object	getItem(final int i) {
		return items.get(i);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public final long	getItemId(final int i) {
		// Always 0; the clicked cell is identified through its tag instead.
		return 0;
	}
	
	public final int	getCount() {
		return items.size();
	}
	
	private static KeypadItem	getItemAt(final int i) {
		return items.get(i);
	}
	
	public final int	getItemViewType(final int i) {
		return getItemAt(i).type;
	}
	
	public final int	getViewTypeCount() {
		return 3;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public final	View getView(final int i, final View view, final ViewGroup vg) {
		View v = view;
		final KeypadItem item = items.get(i);
		final int type = getItemViewType(i);
		final LayoutInflater layoutInflater =
			LayoutInflater.from(AppUtils.getContext());
		// Views are inflated only when none is passed in. Regular and blank cells share the plain
		// button layout; the back key has its own.
		if (view == null)
			switch (type) {
			case 0:
			case 2:
				v = layoutInflater.inflate(R.layout.money_control_grid_button,
					null);
				break;
			case 1:
				v = layoutInflater.inflate(R.layout.money_control_grid_back_button,
					null);
				break;
			}
		// Every cell except the blank gets clickListener.
		if (type != 2)
			v.setOnClickListener(clickListener);
		((Button)v).setText(item.label);
		// The KeypadItem is stored as the tag, so the listener can read the label and type from
		// the clicked view.
		v.setTag(item);
		return v;
	}
	
	
	/**
	 * Item describing one of the 3-state keypad buttons.
	 *
	 */
	public static final class KeypadItem {
		/**
		 * Button label for each keypad button.
		 */
		public String label;
		/**
		 * Type of button. 0 == regular button; 1 == back button; 2 == blank
		 * button without click handler.
		 */
		public int type;
		
		/**
		 * Constructor.
		 *
		 * @param l Label.
		 * @param t Type.
		 */
		protected KeypadItem(final String l, final int t) {
			label = l;
			type = t;
		}
	}
}
