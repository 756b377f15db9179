package com.banking.model.request.beans;

/**
 * Asks the user's risk status at the provider.
 */
public class P2PUserRiskStatusInfoObj extends P2PBaseInfoObj {

    public P2PUserRiskStatusInfoObj() {
        super(1056, null);
    }
}
