/*
 * Builds request 1087 for a payee id and a rule id; its answer carries no data.
 */
package com.banking.model.request.beans;

/**
 * Deletes a payee's payment rule.
 */
public class BillPayDeletePaymentRuleInfoObj extends BillPayBaseInfoObj {

    /**
     * Lets BaseInfoObj.CREATOR rebuild the bean before it restores the real fields.
     */
    BillPayDeletePaymentRuleInfoObj() {
        super(0, null);
    }

    public BillPayDeletePaymentRuleInfoObj(String payeeId, String paymentRuleId) {
        super(1087, null);
        setParam("payeeId", payeeId);
        setParam("paymentRuleId", paymentRuleId);
    }
}
