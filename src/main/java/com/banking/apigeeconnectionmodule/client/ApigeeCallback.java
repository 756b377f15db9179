package com.banking.apigeeconnectionmodule.client;

import java.util.ArrayList;

import di.com.commonmodule.datacontainers.WearBalance;

/**
 * Outcome of an accounts request read into a list.
 */
public interface ApigeeCallback {
    void onSuccess(ArrayList<WearBalance> accounts);

    void onError(ApigeeConnector.ErrorType errorType);
}
