package com.banking.model.request.beans;

/**
 * Gives up a payment that the provider held.
 */
public class P2PFailPaymentPostInfoObj extends P2PBaseInfoObj {

    public P2PFailPaymentPostInfoObj() {
        super(1054, null);
    }
}
