package com.banking.model.request.beans;

import com.banking.model.datacontainer.p2p.P2PAccountsDataContainer;

/**
 * The user's accounts that P2P payments can be sent from (P2PAccountsDataContainer).
 */
public class P2PAccountsInfoObj extends P2PBaseInfoObj {

    public P2PAccountsInfoObj() {
        super(1034, P2PAccountsDataContainer.class);
    }
}
