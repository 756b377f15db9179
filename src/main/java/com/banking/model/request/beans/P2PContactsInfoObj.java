package com.banking.model.request.beans;

import com.banking.model.datacontainer.p2p.P2PContactsDataContainer;

/**
 * The user's contacts at the provider, a page at a time (P2PContactsDataContainer).
 */
public class P2PContactsInfoObj extends P2PBaseInfoObj {

    public P2PContactsInfoObj() {
        super(1035, P2PContactsDataContainer.class);
    }

    /** The number of contacts to skip. */
    public void setPageOffset(int offset) {
        setParam("pageOffset", Integer.toString(offset));
    }

    /** The most contacts to answer with. */
    public void setPageLimit(int limit) {
        setParam("pageLimit", Integer.toString(limit));
    }

    /** Whether the answer tells the total number of contacts. */
    public void setReturnTotalContactCount(boolean returnTotal) {
        setParam("returnTotalCount", Boolean.toString(returnTotal));
    }
}
