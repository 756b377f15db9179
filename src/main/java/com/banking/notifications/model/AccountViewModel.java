package com.banking.notifications.model;

import com.banking.notifications.request.ParseContext;
import com.banking.notifications.request.ResponseStatus;

/**
 * A failed request of the messages list: its id, what it was for, the service's message when it
 * answered, how it ended and the cause.
 */
public class AccountViewModel {
    public final int requestId;
    public final ParseContext context;
    public final String message;
    public final ResponseStatus status;
    public final Throwable cause;

    public AccountViewModel(int requestId, ParseContext context, String message, ResponseStatus status, Throwable cause) {
        this.requestId = requestId;
        this.context = context;
        this.message = message;
        this.status = status;
        this.cause = cause;
    }

    @Override
    public String toString() {
        return "AccountViewModel{" + context + " #" + requestId + ", " + status + ", message='" + message + "', cause=" + cause + "}";
    }
}
