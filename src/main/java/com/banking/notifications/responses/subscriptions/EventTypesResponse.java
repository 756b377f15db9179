/*
 * Success of GET_EVENT_TYPES, carrying the MessageEventTypes whose list names the offered types;
 * the constructor sets the type.
 */
package com.banking.notifications.responses.subscriptions;

import com.banking.notifications.core.RequestType;
import com.banking.notifications.mais.MessageEventTypes;
import com.banking.notifications.responses.Response;

public class EventTypesResponse extends Response {
    public final MessageEventTypes eventTypes;

    public EventTypesResponse(int requestId, MessageEventTypes eventTypes) {
        super(requestId, RequestType.GET_EVENT_TYPES);
        this.eventTypes = eventTypes;
    }
}
