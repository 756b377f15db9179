package com.banking.model.datacontainer.p2p;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.List;

/**
 * A person the user pays: the name, the token (e-mail or phone) the payment is sent to and the
 * contact's phone numbers.
 */
@Root(name = "contact", strict = false)
public class P2PContactEntry implements Serializable {

    @Element(name = "id")
    private String id;

    @Element(name = "firstName", required = false)
    private String firstName;

    @Element(name = "lastName", required = false)
    private String lastName;

    @Element(name = "token", required = false)
    private String token;

    @ElementList(entry = "phoneToken", inline = true, required = false)
    private List<P2PPhoneToken> phoneTokens;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getToken() {
        return token;
    }

    public List<P2PPhoneToken> getPhoneTokens() {
        return phoneTokens;
    }

    /** Whether one of the contact's phone numbers is confirmed, so that no second factor is asked. */
    public boolean hasConfirmedPhone() {
        if (phoneTokens != null) {
            for (P2PPhoneToken phoneToken : phoneTokens) {
                if (phoneToken.isConfirmed()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return firstName + " " + lastName;
    }
}
