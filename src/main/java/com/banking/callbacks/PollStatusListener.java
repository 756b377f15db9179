package com.banking.callbacks;

import android.os.Message;

/**
 * The screen waiting for an out-of-band login approval, told by PollStatusService how it goes.
 */
public interface PollStatusListener extends MessageHandler {

    /** A poll of the approval status has been sent. */
    void onRequestStarted(int requestType);

    /** The approval's status: ACCEPTED, INVALID (a failed attempt, still pending) or a final refusal. */
    void setStatus(String status);

    /** A reply that ended the polling without a status, e.g. a network or server error. */
    void onMessageReceived(Message msg);
}
