package com.banking.components.errorhandler;

/**
 * What a failed request means for the user: its kind and the message to show.
 */
public class ErrorResult {

    public enum ErrorType {
        SESSION_TIMEOUT,
        USER_ERROR,
        SYSTEM_ERROR,
        NETWORK_ERROR,
        /** The user is about to leave an unfinished screen. */
        BACK
    }

    public final ErrorType type;
    /** The same as type, under the name the e-bill screens read. */
    public final ErrorType errorType;
    public final String message;
    public final ErrorStatusContainer statusContainer;

    public ErrorResult(ErrorType type, String message) {
        this(type, new ErrorStatusContainer(message));
    }

    public ErrorResult(ErrorType type, ErrorStatusContainer statusContainer) {
        this.type = type;
        this.errorType = type;
        this.message = statusContainer.getMessage();
        this.statusContainer = statusContainer;
    }
}
