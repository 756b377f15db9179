package com.banking.notifications.core;

/**
 * The kinds of request sent to the alerts service and to the push registration.
 */
public enum RequestType {
    REGISTER_GCM, UNREGISTER_GCM, UPDATE_GCM, TOKEN_SYNC_GCM,
    GET_DESTINATIONS, CREATE_DESTINATION, UPDATE_DESTINATION, DELETE_DESTINATION,
    GET_EVENT_TYPES, GET_SUBSCRIPTIONS, SUBSCRIBE, UPDATE_SUBSCRIPTION, UNSUBSCRIBE,
    GET_MESSAGE_HISTORY, CREATE_SENDER_ERROR
}
