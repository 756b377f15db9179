/*
 * Parses a P2PContacts answer into a list of contacts, empty rather than null when none are sent,
 * and finds a contact by its id.
 */
package com.banking.model.datacontainer.p2p;

import com.banking.model.datacontainer.BaseDataContainer;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's contacts at the P2P provider.
 */
@Root(name = "P2PContacts", strict = false)
public class P2PContactsDataContainer extends BaseDataContainer {

    @ElementList(entry = "contact", inline = true, required = false)
    private List<P2PContactEntry> contacts = new ArrayList<>();

    public int size() {
        return contacts.size();
    }

    public List<P2PContactEntry> getContacts() {
        return contacts;
    }

    /** The contact of that id, or null. */
    public P2PContactEntry getContact(String id) {
        // Linear scan that returns the first match. Contact ids are required by the parser, so a
        // parsed list holds no null id, and a null argument matches nothing.
        for (P2PContactEntry contact : contacts) {
            if (contact.getId().equals(id)) {
                return contact;
            }
        }
        return null;
    }
}
