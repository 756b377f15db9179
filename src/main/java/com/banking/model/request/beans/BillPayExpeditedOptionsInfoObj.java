/*
 * Builds a request for a payee's expedited delivery options, with the request type chosen by the
 * caller.
 */
package com.banking.model.request.beans;

import com.banking.model.datacontainer.billpay.ExpeditedPaymentOptionsDataContainer;

/**
 * Asks for the faster delivery options of a payee.
 */
public class BillPayExpeditedOptionsInfoObj extends BillPayBaseInfoObj {

    /**
     * For BaseInfoObj.CREATOR, which then restores the type, id and fields.
     */
    BillPayExpeditedOptionsInfoObj() {
        super(0, null);
    }

    public BillPayExpeditedOptionsInfoObj(int requestType, String payeeId) {
        super(requestType, ExpeditedPaymentOptionsDataContainer.class);
        setParam("payeeId", payeeId);
    }
}
