/*
 * Request 1040 changes a P2P contact from fields set through setData.
 */
package com.banking.model.request.beans;

/**
 * Changes a contact.
 */
public class P2PContactPutInfoObj extends P2PBaseInfoObj {

    public P2PContactPutInfoObj() {
        super(1040, null);
    }
}
