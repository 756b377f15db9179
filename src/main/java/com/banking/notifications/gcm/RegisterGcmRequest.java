package com.banking.notifications.gcm;

import com.banking.notifications.core.Request;
import com.banking.notifications.core.RequestCallback;
import com.banking.notifications.core.RequestType;

/**
 * A step of the push registration, run by GcmRegistrar on this device.
 */
public class RegisterGcmRequest extends Request {
    public RegisterGcmRequest(RequestCallback callback) {
        super(RequestType.REGISTER_GCM, null, null, callback);
    }
}
