/*
 * Hosts the login screen and, when started with the timeout extra set to true, tells the user that
 * the session timed out.
 */
package com.banking.activities;

import android.app.AlertDialog;
import android.os.Bundle;

import com.banking.R;

import com.banking.activities.fragment.LoginFragment;
import com.banking.controller.IFSActivityController;

/**
 * The login screen, with the pre-login menu of the configuration.
 */
public class LoginActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new LoginFragment());
        // The extra defaults to false, so an ordinary launch shows no dialog; the OK button only
        // dismisses it.
        if (getIntent().getBooleanExtra("timeout", false)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.session_timeout_message)
                    .setPositiveButton(R.string.AlertButton_OK, null)
                    .show();
        }
    }
}
