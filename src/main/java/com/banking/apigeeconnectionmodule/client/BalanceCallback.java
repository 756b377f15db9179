package com.banking.apigeeconnectionmodule.client;

import com.google.android.gms.wearable.DataMap;

/**
 * Outcome of an accounts request read into a DataMap for the watch.
 */
public interface BalanceCallback {
    void onSuccess(DataMap accounts);

    void onError(ApigeeConnector.ErrorType errorType);
}
