package com.banking.model.datacontainer.config;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The customer's settings for one banking channel (FICustomer/channelInfos/channelInfo). Only the
 * secondary-disclosure flag is read: when set, the customer must accept the secondary terms after
 * login.
 */
@Root(name = "channelInfo", strict = false)
public class ChannelInfo {

    @Element(name = "needsToAcceptSecondaryDisclosure", required = false)
    private boolean mNeedsToAcceptSecondaryDisclosure;

    public boolean isNeedsToAcceptSecondaryDisclosure() {
        return mNeedsToAcceptSecondaryDisclosure;
    }
}
