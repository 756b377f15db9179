package com.banking.components.errorhandler;

/**
 * The message that goes with an error result.
 */
public class ErrorStatusContainer {

    private final String message;

    public ErrorStatusContainer(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
