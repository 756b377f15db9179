package com.banking.model.request.beans;

import android.util.Base64;

import com.banking.model.datacontainer.RDC.RemoteDepositTransaction;

/**
 * Deposits a check into one of the customer's accounts: the amount and the images of the front
 * and the back of the check (Base64).
 */
public class DepositCheckInfoObj extends BaseInfoObj {

    DepositCheckInfoObj() {
        super(1147, RemoteDepositTransaction.class);
    }

    public DepositCheckInfoObj(String customerId, String accountId, String amount, byte[] front, byte[] back) {
        this();
        setParam("customerId", customerId);
        setParam("accountId", accountId);
        setParam("amount", amount);
        setParam("frontImage", Base64.encodeToString(front, Base64.NO_WRAP));
        setParam("backImage", Base64.encodeToString(back, Base64.NO_WRAP));
    }
}
