/*
 * Wraps the single PaymentRule element of a PaymentRuleDetails answer and ignores other child
 * elements.
 */
package com.banking.model.datacontainer.billpay;

import com.banking.model.datacontainer.BaseDataContainer;
import com.banking.model.datacontainer.billpay.paymentrules.PaymentRule;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The payment rule the server saved (request 1086).
 */
@Root(name = "PaymentRuleDetails", strict = false)
public class PaymentRuleDataContainer extends BaseDataContainer {

    /**
     * Null when the answer carries no PaymentRule element.
     */
    @Element(name = "PaymentRule", required = false)
    private PaymentRule mPaymentRule;

    public PaymentRule getPaymentRule() {
        return mPaymentRule;
    }
}
