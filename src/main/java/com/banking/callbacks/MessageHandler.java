package com.banking.callbacks;

import android.os.Message;

/**
 * Receives the answer to a request: arg1 is the status code, arg2 the request type.
 */
public interface MessageHandler {

    void onMessage(Message msg);

    /** The kind of failure of a status code (arg1). */
    enum ErrorCategory {
        SERVER_ERROR,
        NETWORK_ERROR;

        public static ErrorCategory fromCode(int status) {
            return status == 2004 || status == 2007 ? NETWORK_ERROR : SERVER_ERROR;
        }
    }
}
