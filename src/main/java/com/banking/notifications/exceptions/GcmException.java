package com.banking.notifications.exceptions;

/**
 * The push registration could not be read or done.
 */
public class GcmException extends Exception {
    public GcmException(String message) {
        super(message);
    }

    public GcmException(String message, Throwable cause) {
        super(message, cause);
    }
}
