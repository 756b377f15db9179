package com.banking.callbacks;

import android.app.Dialog;

/**
 * The login screens' steps, called as the login goes on.
 */
public interface LoginCallback {

    void restartLogin();

    void goToAccountDetails();

    void onNoPhonesAvailable();

    void showInvalidStateDialog();

    void resetLoginForm();

    /** The dialog asking for a new password; none unless the screen has one. */
    default Dialog createMustChangePasswordDialog() {
        return null;
    }

    /** The dialog asking to set up multi-factor login; none unless the screen has one. */
    default Dialog createMustSetupMfaDialog() {
        return null;
    }

    void releaseResources();
}
