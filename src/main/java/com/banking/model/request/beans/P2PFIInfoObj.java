package com.banking.model.request.beans;

import com.banking.model.datacontainer.p2p.P2PFIDataContainer;

/**
 * The FI's P2P settings: its phone number and the contacts page size (P2PFIDataContainer).
 */
public class P2PFIInfoObj extends P2PBaseInfoObj {

    public P2PFIInfoObj() {
        super(1033, P2PFIDataContainer.class);
    }
}
