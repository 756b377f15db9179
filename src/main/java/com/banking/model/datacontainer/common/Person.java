/*
 * Holds the e-mail address from a person element; it stays null when the element has none.
 */
package com.banking.model.datacontainer.common;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The person behind a customer record (FICustomer/person).
 */
@Root(name = "person", strict = false)
public class Person {

    @Element(name = "emailAddress", required = false)
    private String mEmailAddress;

    public String getEmailAddress() {
        return mEmailAddress;
    }
}
