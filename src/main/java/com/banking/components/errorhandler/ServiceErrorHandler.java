/*
 * Picks a result in a fixed order where the first match wins: the network category, then the
 * expired-session code, then any server message, then a generic server-error text.
 */
package com.banking.components.errorhandler;

import android.text.TextUtils;

import com.banking.R;
import com.banking.callbacks.MessageHandler;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.utils.AppUtils;

/**
 * Turns a failed request into an ErrorResult: an ended session, the server's own message, or the
 * app's message for a server or network failure.
 */
public class ServiceErrorHandler {

    public ErrorResult handle(MessageHandler.ErrorCategory category, ErrorDataContainer error) {
        if (category == MessageHandler.ErrorCategory.NETWORK_ERROR) {
            return new ErrorResult(ErrorResult.ErrorType.NETWORK_ERROR,
                    AppUtils.resolveStringId(R.string.AlertMessage_NetworkError));
        }
        // Checked before the message rule, so an expired session becomes SESSION_TIMEOUT even when
        // it carries a message.
        if (error != null && "SESSION_EXPIRED".equals(error.getErrorCode())) {
            return new ErrorResult(ErrorResult.ErrorType.SESSION_TIMEOUT, error.getErrorMessage());
        }
        if (error != null && !TextUtils.isEmpty(error.getErrorMessage())) {
            // Only an error type of exactly "USER_ERROR" counts as the user's; any other, null
            // included, gives SYSTEM_ERROR.
            return new ErrorResult("USER_ERROR".equals(error.getErrorType()) ? ErrorResult.ErrorType.USER_ERROR
                    : ErrorResult.ErrorType.SYSTEM_ERROR, error.getErrorMessage());
        }
        return new ErrorResult(ErrorResult.ErrorType.SYSTEM_ERROR,
                AppUtils.resolveStringId(R.string.AlertMessage_BackendServerError));
    }
}
