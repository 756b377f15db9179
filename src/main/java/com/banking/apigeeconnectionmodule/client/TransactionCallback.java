package com.banking.apigeeconnectionmodule.client;

import com.google.android.gms.wearable.DataMap;

/**
 * Outcome of a transactions request read into a DataMap for the watch.
 */
public interface TransactionCallback {
    void onTransactionReceived(DataMap transactions);

    void onTransactionError(ApigeeConnector.ErrorType errorType);
}
