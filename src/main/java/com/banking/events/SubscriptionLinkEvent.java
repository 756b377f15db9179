package com.banking.events;

import com.banking.notifications.SubscriptionLink;

/**
 * The user asked to change the condition of an alert (its amount, its days).
 */
public class SubscriptionLinkEvent {
    public final SubscriptionLink link;

    public SubscriptionLinkEvent(SubscriptionLink link) {
        this.link = link;
    }
}
