/*
 * Builds request 1093, which changes a scheduled payment. The constructor copies the Payment's id,
 * funding account, amount, date, memo and bill id into fields, and the answer is parsed as
 * SchedulePaymentConfirmationDataContainer.
 */
package com.banking.model.request.beans;

import com.banking.model.datacontainer.SchedulePaymentConfirmationDataContainer;
import com.banking.model.datacontainer.schedulepayment.Payment;

/**
 * Changes a scheduled payment: its account, amount, date (yyyy-MM-dd) and memo.
 */
public class PaymentInfoObj extends BillPayBaseInfoObj {

    PaymentInfoObj() {
        super(0, null);
    }

    public PaymentInfoObj(Payment payment) {
        super(1093, SchedulePaymentConfirmationDataContainer.class);
        // paymentId tells the server which scheduled payment to change.
        setParam("paymentId", payment.getPaymentId());
        setParam("fundingAccountId", payment.getFundingAccountId());
        setParam("amount", payment.getAmount());
        setParam("paymentDate", payment.getPaymentDate());
        setParam("memo", payment.getMemo());
        setParam("billId", payment.getBillId());
    }
}
