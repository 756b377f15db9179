/*
 * Shows one entry of the last location search by binding it into the list row layout. The result
 * comes from the session's location container and the index from the intent.
 */
package com.banking.activities;

import android.os.Bundle;

import com.banking.R;
import com.banking.adapters.LocationListAdapter;
import com.banking.controller.IFSActivityController;
import com.banking.model.datacontainer.LocationDataContainer;
import com.banking.session.AppSession;

/**
 * One branch or ATM of the last location search (extra position): its address and type.
 */
public class LocationDetailActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_list_item);
        LocationDataContainer result = (LocationDataContainer) AppSession.getInstance()
                .getDataContainer(LocationDataContainer.class.getName());
        int position = getIntent().getIntExtra("position", -1);
        // A missing result or an absent or out-of-range position (the default is -1) leaves the
        // layout unbound; with 3 results, only positions 0 to 2 bind.
        if (result != null && position >= 0 && position < result.getList().size()) {
            LocationListAdapter.bind(getWindow().getDecorView(), result.getList().get(position));
        }
    }
}
