package com.banking.components.errorhandler;

import com.banking.R;
import com.banking.utils.AppUtils;

/**
 * Gives the message of the dialog that asks before the user leaves an unfinished screen.
 */
public final class ErrorStatusProvider {

    private static final ErrorStatusProvider INSTANCE = new ErrorStatusProvider();

    private ErrorStatusProvider() {
    }

    public static ErrorStatusProvider getInstance() {
        return INSTANCE;
    }

    public static ErrorStatusContainer createStatusContainer() {
        return new ErrorStatusContainer(AppUtils.resolveStringId(R.string.ebill_enrollment_leave_message));
    }
}
