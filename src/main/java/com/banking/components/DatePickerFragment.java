/*
 * newInstance stores the range and the first shown day in the fragment's arguments and the
 * listener in a field; onCreateDialog reads the arguments back to build the dialog. The fragment
 * must come from newInstance so the arguments exist when the dialog is built.
 */
package com.banking.components;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.banking.utils.ContextUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker between a first and a last day; the chosen day goes to dateChangedListener.
 */
public class DatePickerFragment extends DialogFragment {

    public DatePicker.OnDateChangedListener dateChangedListener;

    public static DatePickerFragment newInstance(long minDate, long maxDate, Date selected,
            DatePicker.OnDateChangedListener listener) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putLong("minDate", minDate);
        args.putLong("maxDate", maxDate);
        // With no selected date, the picker opens on the first allowed day.
        args.putLong("selected", selected != null ? selected.getTime() : minDate);
        fragment.setArguments(args);
        fragment.dateChangedListener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar selected = Calendar.getInstance();
        // Calendar splits the stored milliseconds into year, zero-based month and day, the form
        // DatePickerDialog takes.
        selected.setTimeInMillis(getArguments().getLong("selected"));
        DatePickerDialog dialog = new DatePickerDialog(ContextUtils.getThemedContext(getActivity()),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The listener lives only in a field, not in the arguments, so it can be
                        // null; the check skips the call then.
                        if (dateChangedListener != null) {
                            dateChangedListener.onDateChanged(view, year, month, dayOfMonth);
                        }
                    }
                }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        // The limits are set on the built dialog's picker, so days outside minDate to maxDate
        // cannot be chosen.
        dialog.getDatePicker().setMinDate(getArguments().getLong("minDate"));
        dialog.getDatePicker().setMaxDate(getArguments().getLong("maxDate"));
        return dialog;
    }
}
