/*
 * Builds request 1081; until setPayeeId is called, no payee field is sent.
 */
package com.banking.model.request.beans;

import com.banking.model.datacontainer.eBill.StopEBillStatusContainer;

/**
 * Stops the e-bills of a payee (1081).
 */
public class BillPayStopEBillInfoObj extends BillPayBaseInfoObj {

    public BillPayStopEBillInfoObj() {
        super(1081, StopEBillStatusContainer.class);
    }

    public void setPayeeId(String payeeId) {
        setParam("payeeId", payeeId);
    }
}
