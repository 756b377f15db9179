package com.banking.model.request.beans;

import com.banking.model.datacontainer.p2p.P2PPaymentEntry;

/**
 * Sends a payment to a contact; the answer is the payment with its confirmation number.
 */
public class P2PPaymentPostInfoObj extends P2PBaseInfoObj {

    public P2PPaymentPostInfoObj() {
        super(1037, P2PPaymentEntry.class);
    }
}
