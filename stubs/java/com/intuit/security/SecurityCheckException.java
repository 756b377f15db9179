// Stand-in for the Intuit security library (com.intuit.security), which no registry serves: the
// exception thrown when a security check on stored credentials or keys fails.
package com.intuit.security;

public class SecurityCheckException extends Exception {

    public SecurityCheckException(String message) {
        super(message);
    }

    public SecurityCheckException(String message, Throwable cause) {
        super(message, cause);
    }
}
