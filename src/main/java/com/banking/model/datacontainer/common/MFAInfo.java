package com.banking.model.datacontainer.common;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The multi-factor part of a login answer: the user's destinations for out-of-band messages.
 */
@Root(name = "mfaInfo", strict = false)
public class MFAInfo {

    @ElementList(name = "destinations", entry = "destination", required = false)
    private List<ContactInfo> mDestinations;

    public List<ContactInfo> getDestinations() {
        return mDestinations;
    }
}
