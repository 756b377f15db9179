/*
 * newInstance keeps the message in the arguments and the listener and error type in fields;
 * onCreateDialog builds an alert from the message with the listener on its OK button. The cancel
 * and dismiss callbacks reach the listener only when it is an ErrorDialogListener, so a plain
 * click listener hears only the button.
 */
package com.banking.components.errorhandler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.banking.R;
import com.banking.utils.ContextUtils;

/**
 * Shows the message of an ErrorResult with an OK button; the listener, if any, hears the tap, the
 * cancelling and the closing of the dialog.
 */
public class ErrorDialog extends DialogFragment {

    /** Hears the dialog's button, its cancelling, and its closing with the kind of the error. */
    public interface ErrorDialogListener extends DialogInterface.OnClickListener {
        default void onPositiveButtonClicked() {
        }

        default void onCancel() {
        }

        default void onError(ErrorResult.ErrorType errorType) {
        }

        /**
         * The dialog passes the listener itself as the OK button's click listener, so this routes
         * the tap to onPositiveButtonClicked.
         */
        @Override
        default void onClick(DialogInterface dialog, int which) {
            onPositiveButtonClicked();
        }
    }

    private DialogInterface.OnClickListener listener;
    private ErrorResult.ErrorType errorType;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener instanceof ErrorDialogListener) {
            ((ErrorDialogListener) listener).onCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissal follows both a button tap and a cancel, so onError is heard after
        // onPositiveButtonClicked or onCancel.
        super.onDismiss(dialog);
        if (listener instanceof ErrorDialogListener) {
            ((ErrorDialogListener) listener).onError(errorType);
        }
    }

    public static ErrorDialog newInstance(ErrorResult result, DialogInterface.OnClickListener listener) {
        ErrorDialog dialog = new ErrorDialog();
        Bundle args = new Bundle();
        args.putString("message", result.message);
        dialog.setArguments(args);
        dialog.listener = listener;
        dialog.errorType = result.type;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()))
                .setTitle(R.string.AlertTitle_Sorry)
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.AlertButton_OK, listener)
                .create();
    }
}
