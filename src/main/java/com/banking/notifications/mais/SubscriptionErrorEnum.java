package com.banking.notifications.mais;

/**
 * Why a subscription could not be built.
 */
public enum SubscriptionErrorEnum {
    SUBSCRIPTION_TYPE_MISSING, ACCOUNT_MISSING, INVALID_SUBSCRIPTION_CONDITION
}
