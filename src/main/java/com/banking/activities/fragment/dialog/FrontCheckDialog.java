/*
 * Shows a one-button notice on photographing a check's front, with its message chosen by the
 * camera mode, and tells a callback when the notice goes away. The mode travels in the fragment's
 * arguments, and the callback in a field that newInstance sets.
 */
package com.banking.activities.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.banking.R;
import com.banking.utils.ContextUtils;

/**
 * How to photograph the front of a check, in the camera's mode: 0 auto, 1 manual.
 */
public class FrontCheckDialog extends DialogFragment {

    public interface FrontCheckDialogCallback {
        void onDismissed();
    }

    /**
     * Not saved in the arguments; when it is null, the dismissal is not reported.
     */
    private FrontCheckDialogCallback callback;

    public static FrontCheckDialog newInstance(int mode, FrontCheckDialogCallback callback) {
        FrontCheckDialog dialog = new FrontCheckDialog();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        dialog.setArguments(args);
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()))
                .setTitle(R.string.capture_title_front_check)
                .setMessage(getArguments().getInt("mode") == 0 ? R.string.camera_auto_message : R.string.camera_manual_message)
                .setPositiveButton(R.string.AlertButton_OK, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base dismissal on every way the dialog goes away, whether by OK, back
        // press or an outside tap.
        if (callback != null) {
            callback.onDismissed();
        }
    }
}
