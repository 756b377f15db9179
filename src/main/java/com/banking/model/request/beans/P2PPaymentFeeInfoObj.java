package com.banking.model.request.beans;

/**
 * Asks the fee of a payment.
 */
public class P2PPaymentFeeInfoObj extends P2PBaseInfoObj {

    public P2PPaymentFeeInfoObj() {
        super(1038, null);
    }
}
