package com.banking.adapters;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.banking.utils.MenuItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the tablet menu lists: holds the rows (MenuItem2) and the id of the selected one. Each
 * row's view carries its item id, and a tap is passed on to the hosting activity when it listens
 * for clicks.
 */
public abstract class BaseListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * The id of the selected menu item, shared by all menus.
     */
    public static int selectedMenuId;

    public final List<MenuItem2> menuItems = new ArrayList<MenuItem2>();

    private final Context context;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public static void setSelectedMenuIcon(int menuId) {
        selectedMenuId = menuId;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return menuItems.get(position).id;
    }

    @Override
    public void onClick(View view) {
        if (context instanceof View.OnClickListener) {
            ((View.OnClickListener) context).onClick(view);
        }
    }
}
