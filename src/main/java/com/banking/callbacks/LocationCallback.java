package com.banking.callbacks;

import android.app.PendingIntent;

/**
 * What LocationFinder reports about the device's position to the service that asked for it.
 */
public interface LocationCallback {

    void onLocationChanged(double latitude, double longitude);

    void onLocationUnavailable();

    void onLastKnownLocation();

    void onLocationTimeout();

    void onUseLastKnown();

    void onPendingIntent(PendingIntent pendingIntent);

    void onLocationError();
}
