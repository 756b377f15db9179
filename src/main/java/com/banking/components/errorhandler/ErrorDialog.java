package com.banking.components.errorhandler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.banking.R;
import com.banking.utils.ContextUtils;

/**
 * Shows the message of an ErrorResult with an OK button; the listener, if any, hears when the
 * dialog closes.
 */
public class ErrorDialog extends DialogFragment {

    /** Hears that the error dialog closed, with the kind of the error. */
    public interface ErrorDialogListener {
        void onError(ErrorResult.ErrorType errorType);
    }

    private ErrorDialogListener listener;
    private ErrorResult.ErrorType errorType;

    public static ErrorDialog newInstance(ErrorResult result, ErrorDialogListener listener) {
        ErrorDialog dialog = new ErrorDialog();
        Bundle args = new Bundle();
        args.putString("message", result.message);
        dialog.setArguments(args);
        dialog.listener = listener;
        dialog.errorType = result.type;
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onError(errorType);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()))
                .setTitle(R.string.AlertTitle_Sorry)
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.AlertButton_OK, null)
                .create();
    }
}
