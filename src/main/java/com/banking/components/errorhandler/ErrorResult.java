package com.banking.components.errorhandler;

/**
 * What a failed request means for the user: its kind and the message to show.
 */
public class ErrorResult {

    public enum ErrorType {
        SESSION_TIMEOUT,
        USER_ERROR,
        SYSTEM_ERROR,
        NETWORK_ERROR
    }

    public final ErrorType type;
    public final String message;

    public ErrorResult(ErrorType type, String message) {
        this.type = type;
        this.message = message;
    }
}
