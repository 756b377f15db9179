/*
 * Parsed from a PaymentRules element into the payee id plus every PaymentRule entry, ignoring
 * child elements it does not map.
 */
package com.banking.model.datacontainer.billpay;

import com.banking.model.datacontainer.BaseDataContainer;
import com.banking.model.datacontainer.billpay.paymentrules.PaymentRule;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The automatic and recurring payment rules of one payee.
 */
@Root(name = "PaymentRules", strict = false)
public class PaymentRulesDataContainer extends BaseDataContainer {

    @Element(name = "payeeId", required = false)
    private String mPayeeId;
    /**
     * Rules sit directly under the root beside payeeId, so a payee with no rules yields an empty
     * list rather than null.
     */
    @ElementList(inline = true, entry = "PaymentRule", required = false)
    private List<PaymentRule> mRules = new ArrayList<>();

    public String getPayeeId() {
        return mPayeeId;
    }

    /**
     * Returns the live list, so changes made through it change this container.
     */
    public List<PaymentRule> getPaymentRules() {
        return mRules;
    }
}
