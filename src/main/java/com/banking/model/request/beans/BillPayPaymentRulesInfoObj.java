package com.banking.model.request.beans;

import com.banking.model.datacontainer.billpay.PaymentRulesDataContainer;

/**
 * Asks for the automatic and recurring payment rules of a payee.
 */
public class BillPayPaymentRulesInfoObj extends BillPayBaseInfoObj {

    BillPayPaymentRulesInfoObj() {
        super(0, null);
    }

    public BillPayPaymentRulesInfoObj(String payeeId) {
        super(1082, PaymentRulesDataContainer.class);
        setParam("payeeId", payeeId);
    }
}
