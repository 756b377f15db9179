package com.banking.model.request.beans;

import com.banking.model.datacontainer.BusinessDateDataContainer;

/**
 * Asks for the days from start to end (yyyy-MM-dd) on which a payment to the payee can be made.
 */
public class BusinessDateInfoObj extends BillPayBaseInfoObj {

    BusinessDateInfoObj() {
        super(0, null);
    }

    public BusinessDateInfoObj(String payeeId, String startDate, String endDate) {
        super(1031, BusinessDateDataContainer.class);
        setParam("payeeId", payeeId);
        setParam("startDate", startDate);
        setParam("endDate", endDate);
    }
}
