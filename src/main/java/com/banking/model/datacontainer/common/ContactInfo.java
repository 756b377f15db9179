package com.banking.model.datacontainer.common;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One of the user's phone destinations for out-of-band messages: its protocol (SMS, VOICE), the
 * number, its country code and whether it is activated.
 */
@Root(name = "destination", strict = false)
public class ContactInfo {

    @Element(name = "protocol", required = false)
    private String mProtocol;
    @Element(name = "contactInfo", required = false)
    private String mContactInfo;
    @Element(name = "countryCode", required = false)
    private String mCountryCode;
    @Element(name = "activated", required = false)
    private boolean mActivated;

    public String getProtocol() {
        return mProtocol;
    }

    public String getContactInfo() {
        return mContactInfo;
    }

    public void setContactInfo(String contactInfo) {
        mContactInfo = contactInfo;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public boolean isActivated() {
        return mActivated;
    }
}
