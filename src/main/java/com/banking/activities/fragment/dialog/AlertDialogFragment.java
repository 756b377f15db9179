/*
 * Stores the title, icon, message and optional event in the fragment's arguments, which
 * onCreateDialog reads to build the alert.
 */
package com.banking.activities.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;

import com.banking.R;
import com.banking.utils.ContextUtils;

/**
 * An alert with one OK button. The event given, if any, is posted on the app's bus when the
 * user presses OK.
 */
public class AlertDialogFragment extends DialogFragment {

    public static AlertDialogFragment newInstance(String title, int iconId, String message, Parcelable event) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("icon", iconId);
        args.putString("message", message);
        // The event may be null; the OK button then only closes the dialog.
        args.putParcelable("event", event);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()))
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(R.string.AlertButton_OK,
                        ConfirmationDialogFragment.postOnClick(args.getParcelable("event")));
        // getInt returns 0 for a missing key, so an icon id of 0 or less means no icon is set.
        if (args.getInt("icon") > 0) {
            builder.setIcon(args.getInt("icon"));
        }
        return builder.create();
    }
}
