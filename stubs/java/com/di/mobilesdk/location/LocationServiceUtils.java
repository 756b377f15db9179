// Stand-in for the DI mobile SDK (com.di.mobilesdk), which no registry serves: whether the
// location features (branch and ATM locator on a map) can run in this build and on this device.
package com.di.mobilesdk.location;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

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

    /** Whether Google Play services is installed, enabled and recent enough. */
    public static boolean isPlayServicesAvailable(Context context) {
        return getPlayServicesStatus(context) == ConnectionResult.SUCCESS;
    }

    /** Google Play services' status on the device (a ConnectionResult code). */
    public static int getPlayServicesStatus(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    /** Whether the user can mend what keeps Google Play services from working (install, update, enable). */
    public static boolean isErrorResolvable(Context context) {
        return GoogleApiAvailability.getInstance().isUserResolvableError(getPlayServicesStatus(context));
    }

    /** The legal notices of Google Play services' open-source parts, which it ships as a raw resource; null without it. */
    public static String getAttributionText(Context context) {
        Uri notice = new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE).appendPath("raw").appendPath("oss_notice").build();
        try (InputStream in = context.getContentResolver().openInputStream(notice)) {
            return in == null ? null : new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
