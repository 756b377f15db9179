/*
 * Builds a single-line text prompt from an InputDialogArgs object and hands the typed text to a
 * listener when the positive button is pressed. newInstance keeps the args object and its listener
 * in fields rather than in the fragment's arguments. onCreateDialog sets up an EditText from those
 * args and wraps it in an AlertDialog whose negative button only closes it.
 */
package com.banking.activities.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.banking.utils.ContextUtils;

/**
 * Asks for one line of text; the text entered goes to the listener when the positive button is
 * pressed. Buttons without a label of their own say OK and Cancel.
 */
public class InputDialogFragment extends DialogFragment {

    /** Hears the text entered. */
    public interface InputDialogListener {
        void onTextEntered(String text);
    }

    /** What the dialog asks: its title, the text it starts with and how the text may be typed. */
    public static class InputDialogArgs {
        public final String title;
        public final InputDialogListener listener;
        public String text;
        /**
         * An empty array by default, so setFilters gets no filters rather than null.
         */
        public InputFilter[] filters = new InputFilter[0];
        /**
         * Plain text unless the caller sets another input type.
         */
        public int inputType = InputType.TYPE_CLASS_TEXT;
        public String positiveButton;
        public String negativeButton;
        public String hint;
        /**
         * Copied to the fragment by newInstance; false stops a back press or an outside tap from
         * closing the dialog.
         */
        public boolean cancelable = true;

        public InputDialogArgs(String title, InputDialogListener listener) {
            this.title = title;
            this.listener = listener;
        }
    }

    /**
     * Public so callers can replace it; the OK button reads this field, not args.listener.
     */
    public InputDialogListener listener;
    private InputDialogArgs args;

    public static InputDialogFragment newInstance(InputDialogArgs args) {
        InputDialogFragment fragment = new InputDialogFragment();
        fragment.args = args;
        fragment.listener = args.listener;
        fragment.setCancelable(args.cancelable);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(ContextUtils.getThemedContext(getActivity()));
        // args is null when the fragment was made without newInstance; a default InputDialogArgs
        // then gives plain text with no title, no hint and the default button labels.
        if (args == null) {
            args = new InputDialogArgs(null, listener);
        }
        input.setInputType(args.inputType);
        input.setHint(args.hint);
        // A null text leaves the field empty.
        input.setText(args.text);
        input.setFilters(args.filters);
        return new AlertDialog.Builder(ContextUtils.getThemedContext(getActivity()))
                .setTitle(args.title)
                .setView(input)
                .setPositiveButton(args.positiveButton != null ? args.positiveButton : getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the field at the moment of the click, so the listener gets what
                        // the box holds then, which may be an empty string.
                        if (listener != null) {
                            listener.onTextEntered(input.getText().toString());
                        }
                    }
                })
                .setNegativeButton(args.negativeButton != null ? args.negativeButton : getString(android.R.string.cancel), null)
                .create();
    }
}
