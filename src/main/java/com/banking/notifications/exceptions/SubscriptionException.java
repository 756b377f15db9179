package com.banking.notifications.exceptions;

import com.banking.notifications.mais.SubscriptionErrorEnum;

/**
 * A subscription could not be built from what was given.
 */
public class SubscriptionException extends Exception {
    public final SubscriptionErrorEnum error;

    public SubscriptionException(SubscriptionErrorEnum error, String message) {
        super(message);
        this.error = error;
    }
}
