package com.banking.model.request.beans;

/**
 * Goes on with a payment that the provider held.
 */
public class P2PContinuePaymentPostInfoObj extends P2PBaseInfoObj {

    public P2PContinuePaymentPostInfoObj() {
        super(1053, null);
    }
}
