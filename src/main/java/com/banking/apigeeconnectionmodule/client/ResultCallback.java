package com.banking.apigeeconnectionmodule.client;

/**
 * Outcome of a request whose reply carries nothing but success.
 */
public interface ResultCallback {
    void onSuccess();

    void onError(ApigeeConnector.ErrorType errorType);
}
