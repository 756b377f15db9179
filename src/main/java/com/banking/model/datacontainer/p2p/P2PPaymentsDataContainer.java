/*
 * Parses a P2PPayments answer into a list of payments and lets payments be dropped by id.
 */
package com.banking.model.datacontainer.p2p;

import com.banking.model.datacontainer.BaseDataContainer;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The user's P2P payments.
 */
@Root(name = "P2PPayments", strict = false)
public class P2PPaymentsDataContainer extends BaseDataContainer {

    @ElementList(entry = "payment", inline = true, required = false)
    private List<P2PPaymentEntry> payments = new ArrayList<>();

    public List<P2PPaymentEntry> getPayments() {
        return payments;
    }

    public void removePayment(String id) {
        // Removes through the iterator, so the list can shrink during the loop without a
        // ConcurrentModificationException. Every payment with that id is removed, not just the
        // first, and nothing changes when none match.
        for (Iterator<P2PPaymentEntry> it = payments.iterator(); it.hasNext(); ) {
            if (it.next().getId().equals(id)) {
                it.remove();
            }
        }
    }
}
