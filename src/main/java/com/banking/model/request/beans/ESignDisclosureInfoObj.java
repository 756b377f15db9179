package com.banking.model.request.beans;

import com.banking.model.datacontainer.FICustomerDataContainer;

/**
 * Records the customer's answer to a disclosure (accepted or declined, on a date yyyy/MM/dd); the
 * answer is the customer with the updated disclosures.
 */
public class ESignDisclosureInfoObj extends BaseInfoObj {

    public ESignDisclosureInfoObj() {
        super(1051, FICustomerDataContainer.class);
    }

    public void setFIID(String fiid) {
        setParam("fiid", fiid);
    }

    public void setFICustomerId(String customerId) {
        setParam("fiCustomerId", customerId);
    }

    public void setDisclosureType(String type) {
        setParam("disclosureType", type);
    }

    public void setUpdatedDate(String date) {
        setParam("updatedDate", date);
    }

    public void setAccepted(boolean accepted) {
        setParam("accepted", String.valueOf(accepted));
    }

    /** Whether the customer already has a disclosure of this type (it is updated, not added). */
    public void setExistingDisclosure(boolean existing) {
        setParam("existingDisclosure", String.valueOf(existing));
    }
}
