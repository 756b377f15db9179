package com.banking.components.errorhandler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.banking.R;
import com.banking.utils.ContextUtils;

/**
 * Shows the message of an ErrorResult with an OK button; the listener, if any, hears the tap.
 */
public class ErrorDialog extends DialogFragment {

    /** Hears the dialog's button and its cancelling. */
    public interface ErrorDialogListener extends DialogInterface.OnClickListener {
        void onPositiveButtonClicked();

        void onCancel();

        @Override
        default void onClick(DialogInterface dialog, int which) {
            onPositiveButtonClicked();
        }
    }

    private DialogInterface.OnClickListener listener;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener instanceof ErrorDialogListener) {
            ((ErrorDialogListener) listener).onCancel();
        }
    }

    public static ErrorDialog newInstance(ErrorResult result, DialogInterface.OnClickListener listener) {
        ErrorDialog dialog = new ErrorDialog();
        Bundle args = new Bundle();
        args.putString("message", result.message);
        dialog.setArguments(args);
        dialog.listener = listener;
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
