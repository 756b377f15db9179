package com.banking.model.request.beans;

import com.banking.model.datacontainer.p2p.P2PPaymentsDataContainer;

/**
 * The user's payments, a page at a time (P2PPaymentsDataContainer).
 */
public class P2PPaymentsInfoObj extends P2PBaseInfoObj {

    public P2PPaymentsInfoObj() {
        super(1036, P2PPaymentsDataContainer.class);
    }

    /** The number of payments to skip. */
    public void setPageOffset(int offset) {
        setParam("pageOffset", Integer.toString(offset));
    }

    /** The most payments to answer with. */
    public void setPageLimit(int limit) {
        setParam("pageLimit", Integer.toString(limit));
    }

    /** Whether the answer tells the total number of payments. */
    public void setReturnTotalContactCount(boolean returnTotal) {
        setParam("returnTotalCount", Boolean.toString(returnTotal));
    }
}
