/*
 * Backs a ListView with a list of Location objects, each row showing the address line and the
 * location type. getView reuses a recycled row when one is given and fills it through the static
 * bind method, which works on any view holding the same ids.
 */
package com.banking.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.banking.R;
import com.banking.model.datacontainer.location.Location;

import java.util.List;

/**
 * The locator's list: one row per branch or ATM, with its address and type.
 */
public class LocationListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Read on every call, so changes to it show once the adapter is notified.
     */
    private final List<Location> locations;

    public LocationListAdapter(Context context, List<Location> locations) {
        this.context = context;
        this.locations = locations;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id moves with its row when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled rather than inflated again.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.location_list_item, parent, false);
        bind(row, locations.get(position));
        return row;
    }

    /** Shows the location in a view holding the location_list_item views. */
    public static void bind(View view, Location location) {
        ((TextView) view.findViewById(R.id.location_address)).setText(location.getAddressLine());
        ((TextView) view.findViewById(R.id.location_type)).setText(location.getLocationType());
    }
}
