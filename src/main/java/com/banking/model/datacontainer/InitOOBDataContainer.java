/*
 * Reads the MFA information of an AuthToken response and, once parsing ends, picks one SMS and one
 * voice destination from it for callers.
 */
package com.banking.model.datacontainer;

import com.banking.model.datacontainer.common.ContactInfo;
import com.banking.model.datacontainer.common.MFAInfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

@Root(name = "AuthToken", strict = false)
public class InitOOBDataContainer extends BaseDataContainer {

    /**
     * These two fields carry no XML annotation and are filled only by setContactInfo.
     */
    private ContactInfo mSMSContactInfo, mCallContactInfo;

    @Element(name = "mfaInfo", required = false)
    private MFAInfo mMfaInfo;

    public ContactInfo getSMSContactInfo() {
        return mSMSContactInfo;
    }

    public ContactInfo getCallContactInfo() {
        return mCallContactInfo;
    }

    /**
     * Simple calls this after deserialization completes. Protocols match ignoring case, and the
     * null checks keep only the first match of each kind; for example SMS A, SMS B, VOICE C yield
     * A and C. With no MFA info or no destination list, both stay null.
     */
    @Commit
    private void setContactInfo() {

        if(null != mMfaInfo && null != mMfaInfo.getDestinations()) {
            for (ContactInfo destination : mMfaInfo.getDestinations()) {

                if (null == mSMSContactInfo && "SMS".equalsIgnoreCase(destination.getProtocol())) {

                    mSMSContactInfo = destination;

                } else if (null == mCallContactInfo && "VOICE".equalsIgnoreCase(destination.getProtocol())) {

                    mCallContactInfo = destination;

                }

            }
        }

    }

    public MFAInfo getMfaInfo() {
        return mMfaInfo;
    }
}
