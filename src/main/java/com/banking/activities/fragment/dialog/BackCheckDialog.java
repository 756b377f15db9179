/*
 * Shows the back-of-check instructions with the endorsement text and calls the callback each time
 * the dialog is dismissed.
 */
package com.banking.activities.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.banking.R;
import com.banking.utils.ContextUtils;

/**
 * How to photograph the back of a check, with the endorsement the check must carry.
 */
public class BackCheckDialog extends DialogFragment {

    public interface BackCheckDialogCallback {
        void onDismissed();
    }

    /**
     * Kept in a field, not in the arguments, so a dialog that Android recreates has a null
     * callback and onDismiss then calls nothing.
     */
    private BackCheckDialogCallback callback;

    public static BackCheckDialog newInstance(String endorsement, BackCheckDialogCallback callback) {
        BackCheckDialog dialog = new BackCheckDialog();
        Bundle args = new Bundle();
        args.putString("endorsement", endorsement);
        dialog.setArguments(args);
        dialog.callback = callback;
        return dialog;
    }

    public void showDialog(FragmentManager manager) {
        // Uses a fixed tag, so every instance is added under the same name.
        show(manager, "BackOfCheckDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()))
                .setTitle(R.string.capture_title_back_check)
                .setMessage(getString(R.string.rdc_endorse_message, getArguments().getString("endorsement")))
                .setPositiveButton(R.string.AlertButton_OK, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base dismissal, on every dismiss, whether by OK, back or a touch outside.
        if (callback != null) {
            callback.onDismissed();
        }
    }
}
