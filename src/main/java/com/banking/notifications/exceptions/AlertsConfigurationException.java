package com.banking.notifications.exceptions;

/**
 * The FI's alerts configuration is missing, so no subscription can be offered.
 */
public class AlertsConfigurationException extends SubscriptionException {
    public AlertsConfigurationException(String message) {
        super(null, message);
    }
}
