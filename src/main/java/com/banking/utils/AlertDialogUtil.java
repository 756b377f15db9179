/*
 * Shows a modal alert titled with the "Sorry" string, a message taken from a string resource, and
 * a single OK button. The listener variant falls back to the plain alert when the listener is
 * null, so the dialog always has a working OK button.
 */
package com.banking.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.banking.R;

public final class AlertDialogUtil
{

    /**
     * The OK button only dismisses the dialog, and the dialog keeps the builder's default of being
     * cancelable.
     */
    public static void showAlert(Context context, int error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.AlertTitle_Sorry);
        builder.setMessage(error);
        builder.setPositiveButton( R.string.AlertButton_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static void showAlertWithListener(Context context, int error, DialogInterface.OnClickListener listener) {
        if(listener == null)
        {
            showAlert(context, error);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.AlertTitle_Sorry);
        // The dialog is made non-cancelable, so back or an outside touch cannot close it without
        // passing through the caller's listener.
        builder.setCancelable(false);
        builder.setMessage(error);
        // The caller's listener replaces the plain dismiss handler, and it receives the dialog and
        // the button id.
        builder.setPositiveButton( R.string.AlertButton_OK, listener);
        builder.show();
    }
}
