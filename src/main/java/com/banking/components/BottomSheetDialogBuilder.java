/*
 * Inflates the given layout, fills its title and binds the items to its list through an adapter
 * that fills one row per PickerItem. itemClickListener is read when buildView runs, so it must be
 * set before the call; setting it later does not reach a list already built.
 */
package com.banking.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.banking.R;
import com.banking.utils.ContextUtils;
import com.banking.viewmodel.picker.PickerItem;

import java.util.ArrayList;

/**
 * Builds the content of a picker sheet: a title and a list of items; a tap on an item goes to
 * itemClickListener.
 */
public class BottomSheetDialogBuilder {

    public AdapterView.OnItemClickListener itemClickListener;
    public final Context context;

    public BottomSheetDialogBuilder(Context context) {
        this.context = ContextUtils.getThemedContext(context);
    }

    /** The picker's view, from a layout holding bottom_sheet_title and picker_list; no title when null. */
    public View buildView(String title, int layoutId, ArrayList<PickerItem> items) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        TextView titleView = (TextView) view.findViewById(R.id.bottom_sheet_title);
        titleView.setText(title);
        // An empty or null title hides the title view instead of leaving a blank line above the
        // list.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ListView list = (ListView) view.findViewById(R.id.picker_list);
        list.setAdapter(new ArrayAdapter<PickerItem>(context, R.layout.bill_pay_picker_item, items) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // The list hands back rows it recycles; only a missing row is inflated, and every
                // text is set again below so a reused row keeps nothing of its earlier item.
                if (row == null) {
                    row = LayoutInflater.from(context).inflate(R.layout.bill_pay_picker_item, parent, false);
                }
                // The details show the last payment's amount and date only when the item has one;
                // otherwise they are blanked, which also clears a reused row.
                PickerItem item = getItem(position);
                ((TextView) row.findViewById(R.id.picker_item_name)).setText(item.getName());
                ((TextView) row.findViewById(R.id.picker_item_account)).setText(item.getAccountText());
                ((TextView) row.findViewById(R.id.picker_item_details)).setText(item.hasLastPayment()
                        ? item.getAmountText() + " " + item.getDateText() : "");
                return row;
            }
        });
        // When itemClickListener is still null here, taps on the items do nothing.
        list.setOnItemClickListener(itemClickListener);
        return view;
    }
}
