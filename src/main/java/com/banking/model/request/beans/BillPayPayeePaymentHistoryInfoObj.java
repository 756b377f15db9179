package com.banking.model.request.beans;

import com.banking.model.datacontainer.BillPayPayeeHistoryDataContainer;

/**
 * Asks for the payments made and scheduled to a payee.
 */
public class BillPayPayeePaymentHistoryInfoObj extends BillPayBaseInfoObj {

    public BillPayPayeePaymentHistoryInfoObj() {
        super(1075, BillPayPayeeHistoryDataContainer.class);
    }

    public void setPayeeId(String payeeId) {
        setParam("payeeId", payeeId);
    }
}
