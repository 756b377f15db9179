// Stand-in for the DI mobile SDK (com.di.mobilesdk), which no registry serves: the exception its
// utilities (AppInfo, ...) throw when the device cannot give what was asked.
package com.di.mobilesdk.exception;

public class MobileSdkException extends SdkException {

    public MobileSdkException(String message) {
        super(message);
    }

    public MobileSdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
