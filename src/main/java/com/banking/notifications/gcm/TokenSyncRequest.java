package com.banking.notifications.gcm;

import com.banking.notifications.core.Request;
import com.banking.notifications.core.RequestCallback;
import com.banking.notifications.core.RequestType;

/**
 * A step of the push registration, run by GcmRegistrar on this device.
 */
public class TokenSyncRequest extends Request {
    public TokenSyncRequest(RequestCallback callback) {
        super(RequestType.TOKEN_SYNC_GCM, null, null, callback);
    }
}
