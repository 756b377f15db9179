package com.banking.model.datacontainer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * How the server asks the user to prove who they are at login (MFA element), e.g.
 * SECONDARY_AUTHENTICATION for a code sent out of band.
 */
@Root(name = "MFA", strict = false)
public class MFADataContainer extends BaseDataContainer {

    @Element(name = "mfaType", required = false)
    private String mMFAType = "";

    public String getMFAType() {
        return mMFAType != null ? mMFAType : "";
    }
}
