package com.banking.callbacks;

import android.os.Message;

/**
 * Listener of the pre-login configuration: its answer comes to onMessage.
 */
public interface ConfigListener extends MessageHandler {

    void onConfigFailed(Message msg);

    /** The pre-login configuration has arrived. */
    default void onConfigLoaded(Message msg) {
    }

    /** The configuration's answer: 2002 when it is loaded, anything else when it failed. */
    @Override
    default void onMessage(Message msg) {
        if (msg.arg1 == 2002) {
            onConfigLoaded(msg);
        } else {
            onConfigFailed(msg);
        }
    }
}
