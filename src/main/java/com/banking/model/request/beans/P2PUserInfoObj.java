package com.banking.model.request.beans;

import com.banking.model.datacontainer.p2p.P2PUserDataContainer;

/**
 * Opens the user's session at the P2P provider (P2PUserDataContainer).
 */
public class P2PUserInfoObj extends P2PBaseInfoObj {

    public P2PUserInfoObj() {
        super(1032, P2PUserDataContainer.class);
    }
}
