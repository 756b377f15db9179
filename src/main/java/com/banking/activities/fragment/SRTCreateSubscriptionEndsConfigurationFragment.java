/*
 * Lets the user choose how a scheduled transfer ends (when cancelled, after a number of transfers,
 * or on an end date) and returns that choice to the calling activity. The SRTEndConfigurationData
 * parcel arrives under "ENDCONFIGKEY" in the launch intent and pre-fills the matching field.
 * finishWithResult updates it in place and sends it back under the same key with RESULT_OK, while
 * Back returns RESULT_CANCELED instead. The end-date row opens dialog 100, a date picker bounded
 * below by the optional start date or by today. A day before that bound raises an alert, and a
 * DialogConfirmationEvent arriving over the bus while the screen is resumed reopens the picker.
 */
package com.banking.activities.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.banking.R;
import com.banking.activities.fragment.dialog.AlertDialogFragment;
import com.banking.components.NumberInputFilter;
import com.banking.controller.BaseFragment;
import com.banking.events.DialogConfirmationEvent;
import com.banking.model.datacontainer.SRTEndConfigurationData;
import com.banking.notifications.SubscriptionFrequencyCondition;
import com.banking.tab.components.MyEditText;
import com.banking.tab.components.TextView;
import com.banking.utils.AppUtils;
import com.banking.utils.ContextUtils;
import com.banking.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SRTCreateSubscriptionEndsConfigurationFragment extends BaseFragment {

    private RelativeLayout whenCancelRow;
    private RelativeLayout endDateRow;
    private RelativeLayout noOfTransfersRow;
    private MyEditText noOfTransfersValue;
    private TextView endDateValue;

    private final long firstLongValue = 1L;
    private final long secondLongValue = 99L;

    /**
     * Optional start date in "MMM dd, yyyy" form, read from the "STARTDATE" extra; when it is null
     * the picker's minimum falls back to today.
     */
    private String startDate;

    /**
     * Comes from the launch intent and is mutated by finishWithResult, so its earlier key and
     * value are overwritten only when a choice is actually made.
     */
    private SRTEndConfigurationData endConfigData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getThemedInflater(inflater).inflate(R.layout.srt_end_configuration_fragment_layout, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        whenCancelRow = (RelativeLayout) findView(R.id.when_cancel_row);
        whenCancelRow.setOnClickListener(this);

        endDateValue = (TextView) findView(R.id.end_date_value);

        endDateRow = (RelativeLayout) findView(R.id.end_date_row);
        // The end-date row has its own listener because onClick only handles the other two rows.
        endDateRow.setOnClickListener(endDateClickListener);

        noOfTransfersRow = (RelativeLayout) findView(R.id.no_of_transfers_row);
        noOfTransfersRow.setOnClickListener(this);

        noOfTransfersValue = (MyEditText) findView(R.id.no_of_transfers_value);
        // Restricts typing through NumberInputFilter. Focus is dropped here and again after
        // pre-filling; onClick requests it back when the row is tapped.
        noOfTransfersValue.setFilters(new InputFilter[] { new NumberInputFilter() });
        noOfTransfersValue.clearFocus();
        noOfTransfersValue.setOnEditorActionListener(editorActionListener);

        final Intent launchIntent = getLaunchIntent();
        // There is no null check, so the caller must always supply this parcel; its key is read on
        // the next line.
        endConfigData = launchIntent.getParcelableExtra("ENDCONFIGKEY");

        // Only the field matching the stored key is pre-filled; for the no-end-date type neither
        // field is touched.
        SubscriptionFrequencyCondition.LifeType type = SubscriptionFrequencyCondition.LifeType.fromValue(endConfigData.getEndsConfigKey());
        switch (type) {
            case SUBSCRIPTION_LIFETYPE_TRANSACTIONS:
                noOfTransfersValue.setText(endConfigData.getEndsConfigValue());
                noOfTransfersValue.clearFocus();
                break;
            case SUBSCRIPTION_LIFETYPE_ENDDATE:
                endDateValue.setText(endConfigData.getEndsConfigValue());
                break;
            default:
                break;
        }
        if (launchIntent.hasExtra("STARTDATE")) {
            startDate = launchIntent.getStringExtra("STARTDATE");
        }
    }

    @Override
    public void onResume() {
        // Registering on the shared bus only between onResume and onPause limits
        // onConfirmationEvent to events posted while this screen is in front.
        AppUtils.getCacheInstance().register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        AppUtils.getCacheInstance().unregister(this);
        super.onPause();
    }

    @Override
    protected final Dialog createDialog(int dialogId) {
        // Records which dialog is being built before choosing it by id.
        currentDialogId = dialogId;

        Dialog dialog;
        switch (dialogId) {
            case 100:
                // The picker opens on today's date; prepareDialog later moves it to a stored end
                // date if there is one.
                Date now = new Date();
                Calendar currentDate = new GregorianCalendar();
                currentDate.setTime(now);
                DatePickerDialog datePickerDialog;

                // On tablets the dialog is built from a context wrapped in the device default
                // theme; phones use the activity directly.
                if (ContextUtils.isTablet()) {
                    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault);
                    datePickerDialog = new DatePickerDialog(contextThemeWrapper, dateSetListener, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
                } else {
                    datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
                }

                dialog = datePickerDialog;

                // The end date can not be earlier than the start date, or today when no start date is given
                if (startDate != null) {
                    final Date minDate = DateUtils.parse(startDate, "MMM dd, yyyy");
                    datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
                } else {
                    // Formatting today and parsing it back drops the time of day, so the minimum
                    // is midnight today. If the minimum were the current moment, today's midnight,
                    // which onDateSet builds, would fall below it and today would be rejected.
                    final Date minDate = DateUtils.parse(DateUtils.format(new Date(), "MMM dd, yyyy"), "MMM dd, yyyy");
                    datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
                }

                final DatePicker datePicker = datePickerDialog.getDatePicker();

                // A fixed upper limit: it starts from now, then overrides the day, month, year and
                // every time field, giving midnight on a constant day.
                Calendar maxDate = new GregorianCalendar();
                maxDate.set(Calendar.DATE, 31);
                maxDate.set(Calendar.MONTH, 11);
                maxDate.set(Calendar.YEAR, 2037);
                maxDate.set(Calendar.HOUR_OF_DAY, 0);
                maxDate.set(Calendar.MINUTE, 0);
                maxDate.set(Calendar.SECOND, 0);
                maxDate.set(Calendar.MILLISECOND, 0);

                datePicker.setMaxDate(maxDate.getTime().getTime());
                break;
            default:
                dialog = super.createDialog(dialogId);
        }
        return dialog;
    }

    @Override
    protected final void prepareDialog(int dialogId, Dialog dialog) {
        switch (dialogId) {
            case 100:

                DatePickerDialog datePickerDialog = (DatePickerDialog) dialog;

                // The picker jumps to the stored date only when the stored choice is an end date;
                // otherwise it keeps the date set in createDialog. The stored value must parse
                // with "MMM dd, yyyy".
                if (endConfigData.getEndsConfigKey().equals(SubscriptionFrequencyCondition.LifeType.SUBSCRIPTION_LIFETYPE_ENDDATE.value)) {
                    Calendar calendar = Calendar.getInstance();
                    Date date = DateUtils.parse(endConfigData.getEndsConfigValue(), "MMM dd, yyyy");
                    calendar.setTimeInMillis(date.getTime());
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    datePickerDialog.getDatePicker().updateDate(year, month, day);
                }

                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onConfirmationEvent(final DialogConfirmationEvent dialogConfirmationEvent) {
        showDialog(100);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.when_cancel_row:
                // With no date or count to store, ending when cancelled stores the localized label
                // text as the value.
                finishWithResult(SubscriptionFrequencyCondition.LifeType.SUBSCRIPTION_LIFETYPE_NO_ENDDATE.toString(), AppUtils.resolveStringId(R.string.srt_when_cancel_label));
                break;
            case R.id.no_of_transfers_row:
                // Tapping anywhere on the count row focuses the field and forces the soft keyboard
                // up.
                noOfTransfersValue.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInputFromWindow(noOfTransfersValue.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Shared exit for all three choices: it overwrites both fields of the parcel, returns it with
     * RESULT_OK and closes the screen.
     */
    private void finishWithResult(String endsConfigKey, String endsConfigValue) {
        final Intent returnIntent = new Intent();
        endConfigData.setEndsConfigKey(endsConfigKey);
        endConfigData.setEndsConfigValue(endsConfigValue);
        returnIntent.putExtra("ENDCONFIGKEY", endConfigData);
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        finishScreen();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always cancels, leaving the caller's stored choice unchanged, and returns true so
        // the base handling does not also run.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent returnIntent = new Intent();
            getActivity().setResult(Activity.RESULT_CANCELED, returnIntent);
            finishScreen();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Finishes with the entered number of transfers when "done" is pressed on the soft keyboard
     * or Enter on a hardware keyboard.
     */
    private final android.widget.TextView.OnEditorActionListener editorActionListener = new android.widget.TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
            // The event is null for soft-keyboard actions, so it is checked before its key code is
            // read; a hardware Enter arrives with an event.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
                final String value = noOfTransfersValue.getText().toString();

                // An empty count is ignored and false is returned, so the screen stays open and
                // the key gets its default handling.
                if (!TextUtils.isEmpty(value)) {
                    finishWithResult(SubscriptionFrequencyCondition.LifeType.SUBSCRIPTION_LIFETYPE_TRANSACTIONS.toString(), value);
                    AppUtils.hideKeyboard(noOfTransfersValue.getWindowToken());
                    return true;
                }
            }
            return false;
        }
    };

    private final View.OnClickListener endDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(100);
        }
    };

    /**
     * Listener called when the user sets the date on the {@link DatePickerDialog}.
     */
    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
            // Builds the picked day at midnight in the default time zone, the same time of day as
            // the minimum set in createDialog.
            final Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);

            final Date date = calendar.getTime();

            // A day earlier than the picker's minimum shows an information alert instead of being
            // accepted, and the screen stays open.
            if (calendar.getTimeInMillis() < view.getMinDate()) {
                AlertDialogFragment.newInstance(AppUtils.resolveStringId(R.string.Dialog_Information_Title), -1, AppUtils.resolveStringId(R.string.invalid_date_message), new DialogConfirmationEvent(0)).show(getFragmentManager(), this.getClass().getName());
            } else {
                // Uses the same pattern that prepareDialog and createDialog parse, so the value
                // can be read back when the screen opens again.
                final String formattedDate = DateUtils.format(date, "MMM dd, yyyy");

                endDateValue.setText(formattedDate);

                finishWithResult(SubscriptionFrequencyCondition.LifeType.SUBSCRIPTION_LIFETYPE_ENDDATE.toString(), formattedDate);
            }
        }
    };
}
