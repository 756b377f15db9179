package com.banking.model.request.beans;

import com.banking.model.datacontainer.AlternateCredentialsDataContainer;

/**
 * Deletes one of the customer's alternate credentials (e.g. an eyeprint) by its id; the answer
 * lists the credentials left.
 */
public class AlternateCredentialsDeleteInfoObj extends BaseInfoObj {

    public AlternateCredentialsDeleteInfoObj() {
        super(1060, AlternateCredentialsDataContainer.class);
    }

    public void setFIID(String fiid) {
        setParam("fiid", fiid);
    }

    public void setFICustomerId(String customerId) {
        setParam("fiCustomerId", customerId);
    }

    public void setmAlternateCredentialId(String alternateCredentialId) {
        setParam("alternateCredentialId", alternateCredentialId);
    }
}
