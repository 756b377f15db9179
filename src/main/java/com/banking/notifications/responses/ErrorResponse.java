/*
 * Carries one failed request: its id, its type, an optional HTTP status, the service's message and
 * a cause. The status is an Integer so it can be null when there was no HTTP answer, as
 * PlayServicesErrorResponse passes.
 */
package com.banking.notifications.responses;

import com.banking.notifications.core.RequestType;

/**
 * A failed request: the HTTP status and the service's message when it answered, or the cause.
 */
public class ErrorResponse {
    private final int requestId;
    public final RequestType type;
    public final Integer status;
    public final String message;
    public final Throwable cause;

    public ErrorResponse(int requestId, RequestType type, Integer status, String message, Throwable cause) {
        this.requestId = requestId;
        this.type = type;
        this.status = status;
        this.message = message;
        this.cause = cause;
    }

    public int getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        // For example: ErrorResponse{SUBSCRIBE #3, status=null, message='x', cause=null}.
        return "ErrorResponse{" + type + " #" + requestId + ", status=" + status + ", message='" + message
                + "', cause=" + cause + "}";
    }
}
