package com.banking.callbacks;

/**
 * Told when a service has finished all the requests it was started with for a request id.
 */
public interface ResultListener {

    void onResult(long requestId);
}
