package com.banking.exceptions;

/**
 * A request to one of the bank's services could not be built (no session to sign it with, a bad
 * address).
 */
public class RequestException extends Exception {
    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
