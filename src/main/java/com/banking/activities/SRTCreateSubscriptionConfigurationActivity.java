/*
 * Edits an SRTConfigurationData taken from the saved state, else from the intent extra CONFIGKEY,
 * else a default starting today with no end date. The frequency spinner lists the frequencies
 * TransferConfiguration offers, and each change rebuilds the repeat-day spinners through
 * showRepeats. The start date comes from a date picker and the end condition from the ends screen,
 * started with request code 2; showDates displays both. readRepeats copies the visible spinners
 * into the config before Done returns it as RESULT_OK under CONFIGKEY, and before the state is
 * saved.
 */
package com.banking.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.banking.R;
import com.banking.config.ConfigProvider;
import com.banking.controller.IFSActivityController;
import com.banking.model.JSON.userConfiguration.TransferConfiguration;
import com.banking.model.datacontainer.SRTConfigurationData;
import com.banking.model.datacontainer.SRTEndConfigurationData;
import com.banking.model.datacontainer.SRTRepeatsConfigurationData;
import com.banking.notifications.SubscriptionFrequencyCondition;
import com.banking.notifications.SubscriptionFrequencyCondition.Frequency;
import com.banking.utils.AppUtils;
import com.banking.utils.DateUtils;
import com.banking.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The schedule of a scheduled recurring transfer: how often it repeats (the frequencies the FI
 * offers), on which weekday or days of the month, from which start date, and how it ends (the
 * end screen, request 2). Takes and returns extra CONFIGKEY (SRTConfigurationData).
 */
public class SRTCreateSubscriptionConfigurationActivity extends IFSActivityController {

    /**
     * The single pattern both for writing and for parsing the start date, so a date formatted here
     * can be parsed back by pickStartDate.
     */
    private static final String DATE_PATTERN = "MMM dd, yyyy";

    private SRTConfigurationData config;
    private Spinner frequency;
    private Spinner repeatsOn;
    private Spinner repeatsAnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.srt_configuration);
        // Saved state takes priority over the intent, so edits made before a recreation are kept.
        config = savedInstanceState != null ? (SRTConfigurationData) savedInstanceState.getParcelable("CONFIGKEY")
                : (SRTConfigurationData) getIntent().getParcelableExtra("CONFIGKEY");
        if (config == null) {
            // The default starts today, with empty repeats and the no-end-date life type labelled
            // with the when-cancelled text.
            config = new SRTConfigurationData(null, DateUtils.format(new Date(), DATE_PATTERN), new SRTRepeatsConfigurationData(),
                    new SRTEndConfigurationData(SubscriptionFrequencyCondition.LifeType.SUBSCRIPTION_LIFETYPE_NO_ENDDATE.value,
                            AppUtils.resolveStringId(R.string.srt_when_cancel_label)));
        }
        frequency = (Spinner) findViewById(R.id.srt_config_frequency);
        repeatsOn = (Spinner) findViewById(R.id.srt_config_repeats_on);
        repeatsAnd = (Spinner) findViewById(R.id.srt_config_repeats_and);
        final List<Frequency> frequencies = offeredFrequencies();
        frequency.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, frequencies));
        // A stored frequency that is not offered gives indexOf -1, which falls back to the first
        // entry.
        frequency.setSelection(Math.max(0, frequencies.indexOf(config.getRepeatFrequency())));
        frequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a real change stores the new frequency and rebuilds the day choices; a
                // repeated report of the same item does nothing.
                if (frequencies.get(position) != config.getRepeatFrequency()) {
                    config.setRepeatFrequency(frequencies.get(position));
                    showRepeats();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Stores the frequency actually selected, which replaces the config's own when that one
        // was not offered; this must come before showRepeats, whose switch reads the frequency.
        config.setRepeatFrequency(frequencies.get(frequency.getSelectedItemPosition()));
        showRepeats();
        findViewById(R.id.srt_config_start_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickStartDate();
            }
        });
        findViewById(R.id.srt_config_ends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end screen gets the current end config and start date; its answer returns in
                // onActivityResult under request code 2.
                startActivityForResult(new Intent(SRTCreateSubscriptionConfigurationActivity.this,
                        SRTCreateSubscriptionEndsConfigurationActivity.class)
                        .putExtra("ENDCONFIGKEY", config.getEndConfig()).putExtra("STARTDATE", config.getStartDate()), 2);
            }
        });
        findViewById(R.id.srt_config_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spinner choices reach the config only through readRepeats, so Done reads them
                // before returning the config.
                readRepeats();
                setResult(RESULT_OK, new Intent().putExtra("CONFIGKEY", config));
                finish();
            }
        });
        showDates();
    }

    /** The frequencies the FI's configuration names, else every repeating one. */
    private static List<Frequency> offeredFrequencies() {
        // With no names in the configuration, every frequency except ONETIME is offered. Otherwise
        // only the named ones are offered, in enum order rather than list order: names MONTHLY
        // then WEEKLY come out as they are declared in Frequency.
        List<String> names = ConfigProvider.get(TransferConfiguration.class).getScheduledRecurringTransfersConfiguration().getFrequencies();
        List<Frequency> frequencies = new ArrayList<>();
        for (Frequency each : Frequency.values()) {
            if (names != null ? names.contains(each.name()) : each != Frequency.ONETIME) {
                frequencies.add(each);
            }
        }
        return frequencies;
    }

    /** The weekday of a weekly kind, the day (or two days) of a monthly kind, none for the rest. */
    private void showRepeats() {
        List<String> choices = new ArrayList<>();
        switch (config.getRepeatFrequency()) {
            case WEEKLY:
            case BIWEEKLY:
            case EVERY4WEEKS:
            case EVERY8WEEKS:
                for (SubscriptionFrequencyCondition.Weekday day : SubscriptionFrequencyCondition.Weekday.values()) {
                    choices.add(day.toString());
                }
                break;
            case MONTHLY:
            case MONTHLYTWICE:
                // Thirty-one ordinal day labels are offered for every month, whatever its length.
                for (int day = 1; day <= 31; day++) {
                    choices.add(SubscriptionFrequencyCondition.ordinalDayText(day));
                }
                break;
            default:
                break;
        }
        // Kinds without day choices hide the label and both spinners.
        int visibility = choices.isEmpty() ? View.GONE : View.VISIBLE;
        findViewById(R.id.srt_config_repeats_label).setVisibility(visibility);
        showChoices(repeatsOn, choices, config.getRepeatsConfig().getRepeatsOnValue(), visibility);
        // The second day spinner is shown only for MONTHLYTWICE and shares the same day choices.
        showChoices(repeatsAnd, choices, config.getRepeatsConfig().getRepeatsAndValue(),
                config.getRepeatFrequency() == Frequency.MONTHLYTWICE ? View.VISIBLE : View.GONE);
    }

    private void showChoices(Spinner spinner, List<String> choices, String chosen, int visibility) {
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, choices));
        // A stored value that is null or not among the choices selects the first choice.
        spinner.setSelection(Math.max(0, choices.indexOf(chosen)));
        spinner.setVisibility(visibility);
    }

    private void readRepeats() {
        // A fresh object drops values from hidden spinners; for example, switching from
        // MONTHLYTWICE to WEEKLY leaves the second day unset.
        SRTRepeatsConfigurationData repeats = new SRTRepeatsConfigurationData();
        if (repeatsOn.getVisibility() == View.VISIBLE) {
            repeats.setRepeatsOnValue((String) repeatsOn.getSelectedItem());
        }
        if (repeatsAnd.getVisibility() == View.VISIBLE) {
            repeats.setRepeatsAndValue((String) repeatsAnd.getSelectedItem());
        }
        config.setRepeatsConfig(repeats);
    }

    private void pickStartDate() {
        Calendar start = Calendar.getInstance();
        // The picker opens on the stored start date, parsed with the pattern it was written in.
        start.setTime(DateUtils.parse(config.getStartDate(), DATE_PATTERN));
        DatePickerDialog picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar chosen = Calendar.getInstance();
                // The picker's month is zero-based like Calendar's, so it passes straight through;
                // the current time of day remains, but the pattern keeps only the date.
                chosen.set(year, month, dayOfMonth);
                config.setStartDate(DateUtils.format(chosen.getTime(), DATE_PATTERN));
                showDates();
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        // Formatting today and parsing it back drops the time of day, so the minimum is the start
        // of today and today itself stays selectable.
        picker.getDatePicker().setMinDate(DateUtils.parse(DateUtils.format(new Date(), DATE_PATTERN), DATE_PATTERN).getTime());
        picker.show();
    }

    private void showDates() {
        ((TextView) findViewById(R.id.srt_config_start_date)).setText(config.getStartDate());
        ((TextView) findViewById(R.id.srt_config_ends)).setText(DisplayUtils.getEndConditionLabel(config));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled end screen leaves the previous end config in place.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            config.setEndConfig((SRTEndConfigurationData) data.getParcelableExtra("ENDCONFIGKEY"));
            showDates();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reading the spinners first keeps the chosen repeat days across recreation, since the
        // config holds them only after readRepeats.
        readRepeats();
        outState.putParcelable("CONFIGKEY", config);
    }
}
