package com.banking.model.request.beans;

import android.os.Bundle;

/**
 * Cancels a payment that has not gone out yet. The caller names the payment under the key
 * "p2p_key_contact_id" (P2PPendingFragment); it is sent as the field paymentId.
 */
public class P2PPaymentCancelInfoObj extends P2PBaseInfoObj {

    public P2PPaymentCancelInfoObj() {
        super(1041, null);
    }

    @Override
    public void setData(Bundle data) {
        super.setData(data);
        setParam("paymentId", data != null ? data.getString("p2p_key_contact_id") : null);
    }
}
