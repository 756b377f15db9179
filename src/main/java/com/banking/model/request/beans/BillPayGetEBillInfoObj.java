/*
 * Builds request 1076 for one bill id; the answer is read into BillPayEBillDataContainer.
 */
package com.banking.model.request.beans;

import com.banking.model.datacontainer.BillPayEBillDataContainer;

/**
 * Reads one e-bill.
 */
public class BillPayGetEBillInfoObj extends BillPayBaseInfoObj {

    /**
     * For BaseInfoObj.CREATOR, which then sets the real type and fields.
     */
    BillPayGetEBillInfoObj() {
        super(0, null);
    }

    public BillPayGetEBillInfoObj(String billId) {
        super(1076, BillPayEBillDataContainer.class);
        setParam("billId", billId);
    }
}
