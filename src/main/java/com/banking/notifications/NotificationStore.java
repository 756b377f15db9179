package com.banking.notifications;

/**
 * Keeps the user's change to an alert (on or off, its condition) at the alerts service.
 */
public interface NotificationStore {
    void saveSubscription(SubscriptionLink link);
}
