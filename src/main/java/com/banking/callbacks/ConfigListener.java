package com.banking.callbacks;

import android.os.Message;

/**
 * Listener of the pre-login configuration: its answer comes to onMessage.
 */
public interface ConfigListener extends MessageHandler {

    void onConfigFailed(Message msg);
}
