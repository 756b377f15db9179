// Stand-in for the DI mobile SDK (com.di.mobilesdk), which no registry serves: whether the
// location features (branch and ATM locator on a map) can run in this build.
package com.di.mobilesdk.location;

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
}
