package com.banking.callbacks;

import android.app.PendingIntent;

/**
 * The locator screen, as LocationService reports to it (AppSession.locationCallbacks): the
 * search is done and its results are in the session, it failed, the device needs its location
 * settings changed first, or the device's position is known.
 */
public interface LocationCallbacks {

    void showNoResults();

    void onError(String errorMessage, String errorCode);

    void startLocationResolution(PendingIntent pendingIntent);

    void onLocationUpdated(String latitude, String longitude);
}
