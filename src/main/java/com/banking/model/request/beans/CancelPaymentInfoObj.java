/*
 * Builds request 1011, whose answer carries no data; setPayment sends only the payment's id.
 */
package com.banking.model.request.beans;

import com.banking.model.datacontainer.schedulepayment.Payment;

/**
 * Cancels a scheduled payment.
 */
public class CancelPaymentInfoObj extends BillPayBaseInfoObj {

    public CancelPaymentInfoObj() {
        super(1011, null);
    }

    /**
     * The payment must not be null.
     */
    public void setPayment(Payment payment) {
        setParam("paymentId", payment.getPaymentId());
    }
}
