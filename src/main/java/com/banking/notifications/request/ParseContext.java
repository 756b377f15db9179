package com.banking.notifications.request;

/**
 * What a reply of the alerts service was being read for, carried by a NotificationException.
 */
public enum ParseContext {
    GET_MESSAGES,
    GET_SUBSCRIPTIONS,
    SUBSCRIBE,
    UPDATE_SUBSCRIPTION
}
