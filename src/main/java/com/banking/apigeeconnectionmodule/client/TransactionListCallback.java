package com.banking.apigeeconnectionmodule.client;

import java.util.ArrayList;

import di.com.commonmodule.datacontainers.Transaction;

/**
 * Outcome of a transactions request read into a list.
 */
public interface TransactionListCallback {
    void onTransactionListReceived(ArrayList<Transaction> transactions);

    void onTransactionListError(ApigeeConnector.ErrorType errorType);
}
