package com.banking.notifications.request;

/**
 * How a request of the messages list ended.
 */
public enum ResponseStatus {
    OK, SERVICE_ERROR, UNKNOWN_ERROR
}
