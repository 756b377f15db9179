/*
 * Collects a new password and sends it through NetworkService as a PasswordResetInfoObj, together
 * with the session's stored username and current password. The activity itself is the
 * MessageHandler for the reply. A reply whose arg1 is 2002 shows a confirmation and closes the
 * screen. Any other reply shows an alert with the session's error for arg2, or a generic network
 * message when there is none.
 */
package com.banking.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.banking.R;
import com.banking.callbacks.MessageHandler;
import com.banking.controller.IFSActivityController;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.request.beans.PasswordResetInfoObj;
import com.banking.services.NetworkService;
import com.banking.session.AppSession;
import com.banking.utils.ContextUtils;

/**
 * The new password of a user whose password must change, opened by the login over its own
 * screen: once the server has it, the screen closes back to the login.
 */
public class PasswordResetActivity extends IFSActivityController implements MessageHandler {

    private EditText newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_reset);
        newPassword = (EditText) findViewById(R.id.password_reset_new);
        findViewById(R.id.password_reset_submit).setOnClickListener(view -> {
            String password = newPassword.getText().toString();
            // An empty field is flagged on the field itself and nothing is sent; text of only
            // spaces is not empty to TextUtils.isEmpty and is sent.
            if (TextUtils.isEmpty(password)) {
                newPassword.setError(getString(R.string.password_reset_empty));
                return;
            }
            AppSession session = AppSession.getInstance();
            // The username and password are read from the session at the moment of the tap, so the
            // login that opened this screen must already have set them.
            NetworkService.send(new PasswordResetInfoObj(session.username, session.password, password), this);
        });
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.arg1 == 2002) {
            Toast.makeText(this, R.string.password_reset_done, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // arg2 picks the error kept in the session; when none is found or it has no message, the
        // generic network error text is shown instead, in a themed alert.
        ErrorDataContainer error = AppSession.getInstance().getError(msg.arg2);
        new AlertDialog.Builder(ContextUtils.getThemedContext(this)).setTitle(R.string.AlertTitle_Sorry)
                .setMessage(error != null && error.getErrorMessage() != null ? error.getErrorMessage()
                        : getString(R.string.AlertMessage_NetworkError))
                .setPositiveButton(R.string.AlertButton_OK, null).show();
    }
}
