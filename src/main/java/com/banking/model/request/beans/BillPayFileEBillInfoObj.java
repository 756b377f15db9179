package com.banking.model.request.beans;

import com.banking.model.datacontainer.eBill.EBill;

/**
 * Sets the payment status of an e-bill (1089), e.g. FILED_MARKED_PAID for one paid elsewhere.
 */
public class BillPayFileEBillInfoObj extends BillPayBaseInfoObj {

    BillPayFileEBillInfoObj() {
        super(0, null);
    }

    public BillPayFileEBillInfoObj(EBill eBill) {
        super(1089, null);
        setParam("billId", eBill != null ? eBill.getBillId() : null);
    }

    public void setPaymentStatus(String paymentStatus) {
        setParam("paymentStatus", paymentStatus);
    }
}
