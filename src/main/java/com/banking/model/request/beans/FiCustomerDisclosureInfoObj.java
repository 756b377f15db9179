package com.banking.model.request.beans;

import com.banking.model.datacontainer.FICustomerDataContainer;

/**
 * The customer's answer to the FI's secondary disclosure (terms and conditions); the answer is the
 * customer with the disclosure no longer pending.
 */
public class FiCustomerDisclosureInfoObj extends BaseInfoObj {

    /** The disclosure value of an acceptance. */
    public static final String ACCEPT_DISCLOSURE = "ACCEPT";

    public FiCustomerDisclosureInfoObj() {
        super(1050, FICustomerDataContainer.class);
    }

    public void setFIID(String fiid) {
        setParam("fiid", fiid);
    }

    public void setFICustomerId(String customerId) {
        setParam("fiCustomerId", customerId);
    }

    public void setDisclosure(String disclosure) {
        setParam("disclosure", disclosure);
    }
}
