package com.banking.model.request.beans;

import com.banking.model.datacontainer.config.Disclosure;

/**
 * The customer's acceptance or refusal of a profile disclosure (e-sign, TCPA) of the given type.
 */
public class DisclosureStatusInfoObj extends BaseInfoObj {

    DisclosureStatusInfoObj() {
        super(1092, null);
    }

    public DisclosureStatusInfoObj(Disclosure disclosure, boolean accepted) {
        this();
        setParam("disclosureType", disclosure.getType());
        setParam("fiid", disclosure.getFiid());
        setParam("fiCustomerId", disclosure.getCustomerId());
        setParam("status", accepted ? "Y" : "N");
    }
}
