package com.banking.model.datacontainer.config;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A disclosure the customer has answered (FICustomer/disclosures/disclosure): its type (e.g.
 * PUSH_MKT_SETTING) and status, "Y" when accepted and "N" when declined.
 */
@Root(name = "disclosure", strict = false)
public class Disclosure {

    @Element(name = "type", required = false)
    private String mType;

    @Element(name = "status", required = false)
    private String mStatus;

    /** The FI and customer the disclosure belongs to, for one the app builds itself. */
    private String mFiid;
    private String mCustomerId;

    public Disclosure() {
    }

    public Disclosure(String type, String fiid, String customerId) {
        mType = type;
        mFiid = fiid;
        mCustomerId = customerId;
    }

    public String getType() {
        return mType;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getFiid() {
        return mFiid;
    }

    public String getCustomerId() {
        return mCustomerId;
    }
}
