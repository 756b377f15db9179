package com.banking.model.request.beans;

import com.banking.model.datacontainer.eBill.ViewEBillDataContainer;

/**
 * Asks where the image of an e-bill can be viewed (1080).
 */
public class BillPayViewEBillInfoObj extends BillPayBaseInfoObj {

    public BillPayViewEBillInfoObj() {
        super(1080, ViewEBillDataContainer.class);
    }

    public void setBillId(String billId) {
        setParam("billId", billId);
    }
}
