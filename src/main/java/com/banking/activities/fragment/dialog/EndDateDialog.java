/*
 * Shows a date picker limited to a first and a last day, opening on a given day, and passes the
 * chosen date to a listener. newInstance stores the bounds and the start as epoch milliseconds in
 * the fragment's arguments but keeps the listener in a plain field. onCreateDialog reads the
 * arguments back to build the picker and relays each chosen date to that field's listener.
 */
package com.banking.activities.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.banking.utils.ContextUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks the last day of a recurring payment between a first and a last day.
 */
public class EndDateDialog extends DialogFragment {

    /**
     * Set only by newInstance and not kept in the arguments; when it is null, a chosen date is
     * dropped.
     */
    public DatePickerDialog.OnDateSetListener listener;

    public static EndDateDialog newInstance(long minDate, long maxDate, Date initial,
            DatePickerDialog.OnDateSetListener listener) {
        EndDateDialog dialog = new EndDateDialog();
        Bundle args = new Bundle();
        args.putLong("minDate", minDate);
        args.putLong("maxDate", maxDate);
        // With no initial date, the picker opens on minDate: a null initial with minDate 5000
        // stores 5000.
        args.putLong("initial", initial != null ? initial.getTime() : minDate);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar initial = Calendar.getInstance();
        // Turns the stored milliseconds into the year, month and day the picker opens on, in the
        // device's default time zone.
        initial.setTimeInMillis(getArguments().getLong("initial"));
        DatePickerDialog dialog = new DatePickerDialog(ContextUtils.getThemedContext(getActivity()),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        if (listener != null) {
                            listener.onDateSet(view, year, month, dayOfMonth);
                        }
                    }
                }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        // The bounds are applied to the picker after it is built, so dates outside minDate and
        // maxDate cannot be chosen.
        dialog.getDatePicker().setMinDate(getArguments().getLong("minDate"));
        dialog.getDatePicker().setMaxDate(getArguments().getLong("maxDate"));
        return dialog;
    }
}
