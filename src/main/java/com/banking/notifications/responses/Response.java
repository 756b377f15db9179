/*
 * Base of the successful answers, pairing a request id with its request type.
 */
package com.banking.notifications.responses;

import com.banking.notifications.core.RequestType;

/**
 * A successful answer to the request with this id.
 */
public class Response {
    public final int requestId;
    public final RequestType type;

    public Response(int requestId, RequestType type) {
        this.requestId = requestId;
        this.type = type;
    }

    @Override
    public String toString() {
        // getSimpleName gives the subclass's name, for example "SubscribeResponse{SUBSCRIBE #7}".
        return getClass().getSimpleName() + "{" + type + " #" + requestId + "}";
    }
}
