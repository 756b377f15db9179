/*
 * Builds request 1071, which stages a mobile cash withdrawal; setTransaction copies the access
 * token, account and amount of an MCWTransaction into the request's fields.
 */
package com.banking.model.request.beans;

import com.banking.mcw.MCWTransaction;
import com.banking.model.datacontainer.MCW.MCWInteractionDataContainer;

/**
 * Stages a mobile cash withdrawal with its access token (MCWInteractionDataContainer).
 */
public class InitiateMCWInteractionInfoObj extends BaseInfoObj {

    public InitiateMCWInteractionInfoObj() {
        super(1071, MCWInteractionDataContainer.class);
    }

    public void setTransaction(MCWTransaction transaction) {
        setParam("accessToken", transaction.accessToken);
        setParam("accountId", transaction.accountId);
        // The amount is rounded to a whole number before it is sent, e.g. 20.5 becomes 21 and 20.4
        // becomes 20.
        setParam("amount", Integer.toString(Math.round(transaction.amount)));
    }
}
