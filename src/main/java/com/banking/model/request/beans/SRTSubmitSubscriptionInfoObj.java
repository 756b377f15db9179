package com.banking.model.request.beans;

import com.banking.notifications.mais.Subscription;

/**
 * Creates a scheduled recurring transfer, or changes the one whose id the subscription carries
 * (1068). The subscription goes as its XML; the answer is the subscription as the server keeps it.
 */
public class SRTSubmitSubscriptionInfoObj extends BaseInfoObj {

    public SRTSubmitSubscriptionInfoObj() {
        super(1068, Subscription.class);
    }

    public void setSubscription(Subscription subscription) {
        try {
            setParam("subscription", Subscription.serializeSubscription(subscription));
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot write the subscription", e);
        }
    }
}
