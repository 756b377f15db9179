package com.banking.model.request.beans;

import com.banking.model.datacontainer.billpay.PaymentRuleDataContainer;
import com.banking.model.datacontainer.billpay.paymentrules.PaymentRule;

import org.simpleframework.xml.core.Persister;

import java.io.StringWriter;

/**
 * Saves a payee's automatic or recurring payment rule, a new one or a change; the rule goes as its
 * XML in the field paymentRule.
 */
public class BillPaySubmitPaymentRuleInfoObj extends BillPayBaseInfoObj {

    BillPaySubmitPaymentRuleInfoObj() {
        super(0, null);
    }

    public BillPaySubmitPaymentRuleInfoObj(String payeeId, PaymentRule rule, boolean isNew) {
        super(1086, PaymentRuleDataContainer.class);
        setParam("payeeId", payeeId);
        setParam("new", String.valueOf(isNew));
        StringWriter xml = new StringWriter();
        try {
            new Persister().write(rule, xml);
        } catch (Exception e) {
            throw new IllegalArgumentException("The payment rule cannot be written", e);
        }
        setParam("paymentRule", xml.toString());
    }
}
