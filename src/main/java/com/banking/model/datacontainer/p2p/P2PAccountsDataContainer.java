/*
 * Parses a P2PAccounts answer into a list of nested Account entries, one for each account child,
 * each with an id and an optional name and masked number. The list starts empty, so an answer with
 * no accounts gives an empty list rather than null.
 */
package com.banking.model.datacontainer.p2p;

import com.banking.model.datacontainer.BaseDataContainer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's accounts that P2P payments can be sent from.
 */
@Root(name = "P2PAccounts", strict = false)
public class P2PAccountsDataContainer extends BaseDataContainer {

    @ElementList(entry = "account", inline = true, required = false)
    private List<Account> accounts = new ArrayList<>();

    public List<Account> getAccounts() {
        return accounts;
    }

    @Root(name = "account", strict = false)
    public static class Account {

        /**
         * The id is required, so an account element without one makes the parse fail.
         */
        @Element(name = "id")
        private String id;

        @Element(name = "name", required = false)
        private String name;

        @Element(name = "displayAccountNumber", required = false)
        private String displayAccountNumber;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDisplayAccountNumber() {
            return displayAccountNumber;
        }

        @Override
        public String toString() {
            // Joins name and number with a space, so the name Checking and the number ****1234
            // give Checking ****1234; a missing part prints as null.
            return name + " " + displayAccountNumber;
        }
    }
}
