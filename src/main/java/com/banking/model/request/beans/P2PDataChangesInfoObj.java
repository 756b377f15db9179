package com.banking.model.request.beans;

/**
 * Asks what changed at the provider since the data was loaded.
 */
public class P2PDataChangesInfoObj extends P2PBaseInfoObj {

    public P2PDataChangesInfoObj() {
        super(1043, null);
    }
}
