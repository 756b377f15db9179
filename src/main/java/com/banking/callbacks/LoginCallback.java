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

    Dialog createMustChangePasswordDialog();

    Dialog createMustSetupMfaDialog();

    void releaseResources();
}
