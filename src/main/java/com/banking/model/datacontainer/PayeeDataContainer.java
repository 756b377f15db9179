/*
 * Holds the payees parsed from a Payees element and ignores child elements it does not map.
 */
package com.banking.model.datacontainer;

import com.banking.model.datacontainer.payee.Payee;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's payees (request 1008).
 */
@Root(name = "Payees", strict = false)
public class PayeeDataContainer extends BaseDataContainer {

    /**
     * Payee entries sit directly under the root with no wrapper element, so when none are sent the
     * list stays empty rather than null.
     */
    @ElementList(inline = true, entry = "Payee", required = false)
    private List<Payee> mPayees = new ArrayList<>();

    public List<Payee> getPayeeList() {
        return mPayees;
    }
}
