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

    public String getType() {
        return mType;
    }

    public String getStatus() {
        return mStatus;
    }
}
