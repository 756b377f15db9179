package com.banking.model.datacontainer.p2p;

import com.banking.model.datacontainer.BaseDataContainer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The FI's P2P settings: the number users call about a held payment, and the contacts page size.
 */
@Root(name = "P2PFI", strict = false)
public class P2PFIDataContainer extends BaseDataContainer {

    @Element(name = "phoneNumber", required = false)
    private String phoneNumber;

    @Element(name = "maxNoOfContacts", required = false)
    private int maxNoOfContacts = 100;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getMaxNoOfContacts() {
        return maxNoOfContacts;
    }
}
