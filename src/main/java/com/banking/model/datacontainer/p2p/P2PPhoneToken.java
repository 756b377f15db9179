package com.banking.model.datacontainer.p2p;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * A phone number of a contact; a confirmed one proves the contact without a second factor.
 */
@Root(name = "phoneToken", strict = false)
public class P2PPhoneToken implements Serializable {

    @Element(name = "phoneNumber")
    private String phoneNumber;

    @Element(name = "confirmed", required = false)
    private boolean confirmed;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
