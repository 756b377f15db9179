/*
 * Success of a token update under UPDATE_GCM, carrying the new token.
 */
package com.banking.notifications.responses.gcm;

import com.banking.notifications.core.RequestType;
import com.banking.notifications.responses.Response;

public class UpdateGcmResponse extends Response {
    public final String token;

    public UpdateGcmResponse(int requestId, String token) {
        super(requestId, RequestType.UPDATE_GCM);
        this.token = token;
    }
}
