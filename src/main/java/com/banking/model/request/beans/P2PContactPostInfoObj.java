/*
 * Request 1039 adds a P2P contact from fields set through setData.
 */
package com.banking.model.request.beans;

/**
 * Adds a contact.
 */
public class P2PContactPostInfoObj extends P2PBaseInfoObj {

    public P2PContactPostInfoObj() {
        super(1039, null);
    }
}
