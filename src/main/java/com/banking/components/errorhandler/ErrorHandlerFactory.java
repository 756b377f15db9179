package com.banking.components.errorhandler;

/**
 * Hands out the error handler of a kind.
 */
public final class ErrorHandlerFactory {

    private ErrorHandlerFactory() {
    }

    public static <T> T getHandler(Class<T> type) {
        try {
            return type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No error handler " + type.getName(), e);
        }
    }
}
