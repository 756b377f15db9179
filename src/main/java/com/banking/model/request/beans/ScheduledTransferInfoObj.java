package com.banking.model.request.beans;

import com.banking.notifications.mais.Subscriptions;

/**
 * The user's scheduled recurring transfers: 1067 lists them (Subscriptions), 1069 deletes the one
 * with subscriptionId.
 */
public class ScheduledTransferInfoObj extends BaseInfoObj {

    ScheduledTransferInfoObj() {
        this(1067);
    }

    public ScheduledTransferInfoObj(int requestType) {
        super(requestType, requestType == 1067 ? Subscriptions.class : null);
    }

    public void setSubscriptionId(String subscriptionId) {
        setParam("subscriptionId", subscriptionId);
    }
}
