package com.banking.model.request.beans;

import com.banking.model.datacontainer.BillPayUnpaidBillsDataContainer;
import com.banking.model.datacontainer.EBillsDataContainer;
import com.banking.model.datacontainer.billpay.BillQuery;

/**
 * Asks for e-bills: the unpaid bills of all payees (1085) or the bills of the payees in the query
 * (1079).
 */
public class BillPayEBillInfoObj extends BillPayBaseInfoObj {

    BillPayEBillInfoObj() {
        super(0, null);
    }

    public BillPayEBillInfoObj(int requestType, BillQuery query) {
        super(requestType, requestType == 1085 ? BillPayUnpaidBillsDataContainer.class : EBillsDataContainer.class);
        setParam("payeeIds", query.getPayeeIds());
    }
}
