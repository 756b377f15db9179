package com.banking.model.request.beans;

import com.banking.model.datacontainer.ScheduledBillDataContainer;

/**
 * Asks for the user's scheduled bill payments.
 */
public class ScheduledBillsInfoObj extends BillPayBaseInfoObj {

    public ScheduledBillsInfoObj() {
        super(1020, ScheduledBillDataContainer.class);
    }
}
