/*
 * Keeps the title, message, two labels and two optional events in its arguments and builds both
 * buttons with postOnClick. postOnClick is also used by AlertDialogFragment for its OK button.
 */
package com.banking.activities.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;

import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;

/**
 * A question with two buttons. The event of the button pressed, if any, is posted on the app's
 * bus.
 */
public class ConfirmationDialogFragment extends DialogFragment {

    /**
     * Either event may be null; that button then only closes the dialog.
     */
    public static ConfirmationDialogFragment newInstance(String title, String message, String positiveLabel,
            Parcelable positiveEvent, String negativeLabel, Parcelable negativeEvent) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positiveLabel);
        args.putParcelable("positiveEvent", positiveEvent);
        args.putString("negative", negativeLabel);
        args.putParcelable("negativeEvent", negativeEvent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        return new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()))
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positive"), postOnClick(args.getParcelable("positiveEvent")))
                .setNegativeButton(args.getString("negative"), postOnClick(args.getParcelable("negativeEvent")))
                .create();
    }

    /** A button listener that posts the event, if any, on the app's bus. */
    static DialogInterface.OnClickListener postOnClick(final Parcelable event) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (event != null) {
                    AppUtils.getCacheInstance().post(event);
                }
            }
        };
    }
}
