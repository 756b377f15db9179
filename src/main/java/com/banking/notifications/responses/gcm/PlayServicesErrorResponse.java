package com.banking.notifications.responses.gcm;

import com.banking.notifications.responses.ErrorResponse;

/**
 * Google Play services is not usable on this device: the code is that of
 * GooglePlayServicesUtil.isGooglePlayServicesAvailable.
 */
public class PlayServicesErrorResponse extends ErrorResponse {
    public final int code;

    public PlayServicesErrorResponse(int requestId, int code) {
        super(requestId, null, null, "Google Play services unavailable: " + code, null);
        this.code = code;
    }
}
