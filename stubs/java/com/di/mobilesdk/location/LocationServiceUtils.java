// Stand-in for the DI mobile SDK (com.di.mobilesdk), which no registry serves: whether the
// location features (branch and ATM locator on a map) can run in this build and on this device.
package com.di.mobilesdk.location;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public final class LocationServiceUtils {

    private LocationServiceUtils() {
    }

    /**
     * True when the Google Maps client library that the locator needs is on the class path.
     */
    public static boolean isAvailable() {
        try {
            Class.forName("com.google.android.gms.maps.MapView", false, LocationServiceUtils.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /** True when the maps library is there and Google Play services, which draws the map, is usable. */
    public static boolean isMapsAvailable(Context context) {
        return isAvailable() && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
    }
}
