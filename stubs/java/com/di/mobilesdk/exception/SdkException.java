// Stand-in for the DI mobile SDK (com.di.mobilesdk), which no registry serves: the base class of
// the SDK's checked exceptions. Callers catch it around SDK calls that throw MobileSdkException.
package com.di.mobilesdk.exception;

public class SdkException extends Exception {

    public SdkException(String message) {
        super(message);
    }

    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
