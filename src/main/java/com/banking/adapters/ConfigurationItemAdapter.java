/*
 * Lists settings options as single-choice rows and checks the row holding the selected item.
 * setSelectedItem stores the choice and refreshes the list, and getView marks each row by
 * comparing its item with that choice.
 */
package com.banking.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.banking.components.ConfigurationItem;

import java.util.List;

/**
 * The options of a settings list, the selected one checked.
 */
public class ConfigurationItemAdapter extends ArrayAdapter<ConfigurationItem> {

    /**
     * Compared by reference in getView, so only that same instance is checked; null checks no row.
     */
    public ConfigurationItem selectedItem;

    public ConfigurationItemAdapter(Context context, List<ConfigurationItem> items) {
        super(context, android.R.layout.simple_list_item_single_choice, items);
    }

    public ConfigurationItem getOption(int position) {
        return getItem(position);
    }

    public void setSelectedItem(ConfigurationItem item) {
        selectedItem = item;
        // Redraws the rows so the old check clears and the new one shows.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        ConfigurationItem item = getItem(position);
        // Replaces the text the base class set, showing item.text instead of the item's toString.
        row.setText(item.text);
        row.setChecked(item == selectedItem);
        return row;
    }
}
