/*
 * Builds request 1058 from an AlternateCredential, copying its type, app type, device name and
 * consumer key into the fields the server reads.
 */
package com.banking.model.request.beans;

import com.banking.model.datacontainer.AlternateCredentialsDataContainer;
import com.banking.model.datacontainer.account.AlternateCredential;

/**
 * Registers an alternate credential (e.g. a fingerprint) of the customer; the answer lists the
 * customer's alternate credentials.
 */
public class AlternateCredentialsInfoObj extends BaseInfoObj {

    public AlternateCredentialsInfoObj() {
        super(1058, AlternateCredentialsDataContainer.class);
    }

    public void setFIID(String fiid) {
        setParam("fiid", fiid);
    }

    public void setFICustomerId(String customerId) {
        setParam("fiCustomerId", customerId);
    }

    /**
     * The credential must not be null. Any getter that returns null leaves its field out, because
     * setParam removes a field set to null.
     */
    public void setAlternateCredential(AlternateCredential credential) {
        setParam("credentialType", credential.getType());
        setParam("appType", credential.getAppType());
        setParam("deviceName", credential.getDeviceName());
        setParam("consumerKey", credential.getConsumerKey());
    }
}
