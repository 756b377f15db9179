package com.banking.callbacks;

import android.os.Message;

/**
 * Receives the answer to a request: arg1 is the status code, arg2 the request type.
 */
public interface MessageHandler {

    void onMessage(Message msg);
}
