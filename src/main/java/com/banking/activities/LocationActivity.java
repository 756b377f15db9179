package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.LocationFragment;
import com.banking.controller.IFSActivityController;
import com.di.mobilesdk.location.LocationServiceUtils;

/**
 * Branch and ATM locator, opened from the menu (extra MoreOptionsActivity), hosting
 * LocationFragment, which registers itself here. The screen starts once the map is ready; where
 * Google Play services cannot draw a map, it starts at once with its search and list alone.
 */
public class LocationActivity extends IFSActivityController implements LocationFragment.LoadingListener {

    public LocationFragment locationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new LocationFragment());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!LocationServiceUtils.isMapsAvailable(this)) {
            locationFragment.onNewIntent(getIntent());
        }
    }

    /** The screen shows its own progress; the host has nothing to add. */
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onTabLoadingChanged(boolean isLoading) {
    }
}
