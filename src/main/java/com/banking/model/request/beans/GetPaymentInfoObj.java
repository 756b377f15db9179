/*
 * Builds request 1091, which reads one scheduled payment by its id; the answer is parsed as
 * SchedulePaymentConfirmationDataContainer.
 */
package com.banking.model.request.beans;

import com.banking.model.datacontainer.SchedulePaymentConfirmationDataContainer;

/**
 * Reads one payment.
 */
public class GetPaymentInfoObj extends BillPayBaseInfoObj {

    GetPaymentInfoObj() {
        super(0, null);
    }

    public GetPaymentInfoObj(String paymentId) {
        super(1091, SchedulePaymentConfirmationDataContainer.class);
        setParam("paymentId", paymentId);
    }
}
