package com.banking.notifications.exceptions;

import com.banking.notifications.request.ParseContext;

/**
 * A failure of the alerts set-up (PushManager, the messages list) or of reading a reply of the
 * alerts service.
 */
public class NotificationException extends Exception {

    public enum ErrorCode {
        PUSH_DISABLED, NULL_LISTENER, LISTENER_ATTACHED, NULL_CONTEXT, MISSING_CUSTOMER_ID,
        REQUEST_FAILED, GCM_UNAVAILABLE, NOT_READY, PARSE_FAILED
    }

    public final ErrorCode code;
    public final ParseContext context;

    public NotificationException(ErrorCode code, String message) {
        super(message);
        this.code = code;
        this.context = null;
    }

    public NotificationException(ErrorCode code, Throwable cause) {
        super(cause);
        this.code = code;
        this.context = null;
    }

    public NotificationException(ParseContext context, Throwable cause) {
        super(cause);
        this.code = ErrorCode.PARSE_FAILED;
        this.context = context;
    }
}
