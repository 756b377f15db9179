package com.banking.notifications.gcm;

import com.banking.notifications.core.Request;
import com.banking.notifications.core.RequestCallback;
import com.banking.notifications.core.RequestType;

/**
 * Asks the push registration for a new token in place of token.
 */
public class UpdateGcmRequest extends Request {
    public final String token;

    public UpdateGcmRequest(RequestCallback callback, String token) {
        super(RequestType.UPDATE_GCM, null, null, callback);
        this.token = token;
    }
}
