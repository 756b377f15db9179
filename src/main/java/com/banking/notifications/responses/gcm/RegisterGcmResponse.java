/*
 * Success of a push registration: the type is fixed to REGISTER_GCM and the response carries the
 * token.
 */
package com.banking.notifications.responses.gcm;

import com.banking.notifications.core.RequestType;
import com.banking.notifications.responses.Response;

public class RegisterGcmResponse extends Response {
    public final String token;

    public RegisterGcmResponse(int requestId, String token) {
        super(requestId, RequestType.REGISTER_GCM);
        this.token = token;
    }
}
