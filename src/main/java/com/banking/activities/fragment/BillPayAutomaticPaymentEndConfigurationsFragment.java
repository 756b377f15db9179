/*
 * Lets the user choose how a recurring bill payment ends: when they cancel it, after a number of
 * payments, or on an end date. The last two options appear only when their feature flags are on. A
 * PaymentRule arrives in the launch intent or the saved state and is wrapped in a
 * PaymentRuleViewModel, whose RecurringRuleViewModel supplies the row labels and the preselected
 * row. Tapping a row either clears the end settings at once or opens a number or date dialog. Each
 * listener writes the choice into the rule, returns the rule with RESULT_OK and finishes the
 * screen. Dialog listeners are set again after recreation and in onStart, and cleared in onStop.
 */
package com.banking.activities.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;

import com.banking.R;
import com.banking.activities.fragment.dialog.EndDateDialog;
import com.banking.activities.fragment.dialog.InputDialogFragment;
import com.banking.activities.fragment.dialog.InputDialogFragment.InputDialogArgs;
import com.banking.activities.fragment.dialog.InputDialogFragment.InputDialogListener;
import com.banking.adapters.ConfigurationItemAdapter;
import com.banking.components.ConfigurationItem;
import com.banking.components.actionview.NumericInputFilter;
import com.banking.controller.BaseFragment;
import com.banking.model.datacontainer.billpay.paymentrules.PaymentRule;
import com.banking.utils.AppUtils;
import com.banking.utils.DateUtils;
import com.banking.utils.FeatureFlags;
import com.banking.viewmodel.PaymentRuleViewModel;
import com.banking.viewmodel.RecurringRuleViewModel;
import com.banking.viewmodel.RecurringRuleViewModel.EndConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BillPayAutomaticPaymentEndConfigurationsFragment extends BaseFragment {
    PaymentRuleViewModel viewModel;
    RecurringRuleViewModel ruleViewModel;

    /**
     * Bounds handed to EndDateDialog. minDate is midnight at the start of the day after the rule's
     * start date. maxDate is the current time moved forward by DateUtils.add with 100.
     */
    long minDate;
    long maxDate;

    private ConfigurationItemAdapter adapter;
    /**
     * Rows currently shown, replaced in onActivityCreated. The click handler and both dialog
     * listeners look rows up here by their EndConfiguration name.
     */
    ArrayList<ConfigurationItem> items = new ArrayList<>();

    @Override
    public
    View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.bill_pay_automatic_payment_end_configurations_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If neither the intent nor the saved bundle holds a rule, the list is not built and
        // viewModel stays null.
        PaymentRule paymentRule = null;

        // A fresh start reads the launch intent. A recreation reads the bundle written by
        // onSaveInstanceState, so edits made before a rotation carry over.
        if (savedInstanceState == null) {
            Intent intent = getLaunchIntent();

            if (null != intent && intent.hasExtra("KEY_PAYMENT_RULE")) {
                paymentRule = intent.getParcelableExtra("KEY_PAYMENT_RULE");
            }
        } else {
            paymentRule = savedInstanceState.getParcelable("KEY_PAYMENT_RULE");
        }

        if (null != paymentRule) {
            viewModel = new PaymentRuleViewModel(paymentRule);
            ruleViewModel = viewModel.recurringViewModel;

            Date startDate = ruleViewModel.getStartDate();
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(startDate);
            // Truncates to midnight and then adds one day. A start at 14:30 on day D gives
            // midnight at the start of D+1, so the earliest end date offered is the day after the
            // start.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.add(Calendar.DAY_OF_YEAR, 1);
            minDate = cal.getTime().getTime();
            maxDate = DateUtils.add(new java.util.Date(), 100).getTime();

            ArrayList<ConfigurationItem> list = new ArrayList<>();
            list.add(new ConfigurationItem(EndConfiguration.AUTO_PAY_I_CANCEL.name(),
                    AppUtils.resolveStringId(EndConfiguration.AUTO_PAY_I_CANCEL.labelResId)));

            if (FeatureFlags.isNumberOfPaymentsEnabled()) {
                list.add(new ConfigurationItem(EndConfiguration.AUTO_PAY_NUMBER_OF_PAYMENT.name(),
                        ruleViewModel.getNumberOfPaymentsLabel(ruleViewModel.getNumberOfPaymentsValue())));
            }

            if (FeatureFlags.isEndDateEnabled()) {
                list.add(new ConfigurationItem(EndConfiguration.AUTO_PAY_END_DATE.name(),
                        ruleViewModel.getEndConfigurationLabel()));
            }

            items = list;
            ListView listView = (ListView) rootView.findViewById(R.id.bill_pay_automatic_payment_end_date_configuration);
            adapter = new ConfigurationItemAdapter(getActivity(), items);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                    if (position >= 0 && position < items.size()) {

                        ConfigurationItem configurationItem = items.get(position);

                        // Each row's name is an EndConfiguration constant name, so valueOf
                        // recovers its type.
                        EndConfiguration endConfigurationType = EndConfiguration.valueOf(configurationItem.name);

                        switch (endConfigurationType) {
                            case AUTO_PAY_I_CANCEL: {
                                updateItem(configurationItem, null);
                                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("KEY_PAYMENT_RULE", viewModel.paymentRule));
                                finishScreen();
                                break;
                            }

                            case AUTO_PAY_NUMBER_OF_PAYMENT: {
                                InputDialogListener listener = numberListener;

                                // The dialog is prefilled with the current count, accepts at most
                                // three numeric characters and cannot be dismissed. numberListener
                                // reopens it while the value is empty or not positive.
                                InputDialogArgs args = new InputDialogArgs(getString(R.string.bill_pay_automatic_payment_end_configuration_no_of_payments), listener);
                                args.text = ruleViewModel.getNumberOfPaymentsValue();
                                args.filters = new InputFilter[] {new InputFilter.LengthFilter(3), new NumericInputFilter()};
                                args.inputType = InputType.TYPE_CLASS_NUMBER;
                                args.cancelable = false;
                                InputDialogFragment.newInstance(args).show(getActivity().getSupportFragmentManager(), InputDialogFragment.class.getSimpleName());
                                break;
                            }

                            case AUTO_PAY_END_DATE: {
                                Date endDate = ruleViewModel.getEndDate();

                                // The date picker opens on the existing end date, or on the start
                                // date when no end date is set.
                                EndDateDialog.newInstance(minDate, maxDate,
                                                endDate == null ? ruleViewModel.getStartDate() : endDate,
                                                dateListener).show(getActivity().getSupportFragmentManager(),
                                                                   EndDateDialog.class.getSimpleName());
                                break;
                            }

                            default:
                                break;
                        }

                    }
                }
            });

            RecurringRuleViewModel viewModel = this.ruleViewModel;
            ArrayList<ConfigurationItem> items = this.items;
            ConfigurationItem item = null;
            if (null != items) {
                if (!TextUtils.isEmpty(viewModel.recurringRule.getEndDate())) {
                    // it must be end by date
                    String label = EndConfiguration.AUTO_PAY_END_DATE.name();
                    item = RecurringRuleViewModel.findOptionByLabel(label, items);
                } else if (viewModel.recurringRule.getNumberOfPayments() > 0) {
                    // it must be end by number of payments
                    String label = EndConfiguration.AUTO_PAY_NUMBER_OF_PAYMENT.name();
                    item = RecurringRuleViewModel.findOptionByLabel(label, items);
                } else {
                    // it must be cancel by me
                    String label = EndConfiguration.AUTO_PAY_I_CANCEL.name();
                    item = RecurringRuleViewModel.findOptionByLabel(label, items);
                }
            }

            refreshItem(item);
        }

        // After recreation the fragment manager brings back a shown dialog, but its listener field
        // still points nowhere useful, so it is pointed at this instance. Only one dialog is
        // checked: the date dialog is looked up only when no input dialog is found.
        if (null != savedInstanceState) {
            InputDialogFragment inputDialog = (InputDialogFragment) getFragmentManager()
                    .findFragmentByTag(InputDialogFragment.class.getSimpleName());

            if (inputDialog != null) {
                inputDialog.listener = this.numberListener;

            } else {
                EndDateDialog endDateDialog = (EndDateDialog) getFragmentManager()
                        .findFragmentByTag(EndDateDialog.class.getSimpleName());

                if (endDateDialog != null) {
                    endDateDialog.listener = dateListener;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the rule with any edits made so far, for the restore branch in onActivityCreated.
        outState.putParcelable("KEY_PAYMENT_RULE", viewModel.paymentRule);
    }

    @Override
    public void onStart () {
        super.onStart();
        InputDialogFragment inputDialog = (InputDialogFragment) getFragmentManager().findFragmentByTag(InputDialogFragment.class.getSimpleName());

        if (inputDialog != null) {
            inputDialog.listener = this.numberListener;
        } else {
            EndDateDialog endDateDialog = (EndDateDialog) getFragmentManager().findFragmentByTag(EndDateDialog.class.getSimpleName());

            if (endDateDialog != null) {
                endDateDialog.listener = dateListener;
            }
        }
    }

    @Override
    public void onStop () {
        // Drops the dialog listener so a showing dialog holds no reference to the stopped
        // fragment. onStart reattaches it when the fragment starts again.
        InputDialogFragment inputDialog = (InputDialogFragment) getFragmentManager().findFragmentByTag(InputDialogFragment.class.getSimpleName());

        if (inputDialog != null) {
            inputDialog.listener = null;
        } else {
            EndDateDialog endDateDialog = (EndDateDialog) getFragmentManager().findFragmentByTag(EndDateDialog.class.getSimpleName());

            if (endDateDialog != null) {
                endDateDialog.listener = null;
            }
        }

        super.onStop();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: {
                finishScreen();
                return true;
            }
            default: {
                return super.onKeyDown(keyCode, e);
            }
        }
    }

    /**
     * Validates the entered count. An empty value or one that parses to zero or less reopens an
     * identical dialog. For example, "0" reopens the dialog, while "12" sets the row label and the
     * rule's count to 12 and returns the rule.
     */
    InputDialogListener numberListener = new InputDialogListener() {

        @Override
        public void onTextEntered(String value) {

            if (TextUtils.isEmpty(value) || (Integer.parseInt(value) <= 0)) {
                InputDialogArgs args = new InputDialogArgs(getString(R.string.bill_pay_automatic_payment_end_configuration_no_of_payments), numberListener);
                args.text = ruleViewModel.getNumberOfPaymentsValue();
                args.filters = new InputFilter[] {new InputFilter.LengthFilter(3), new NumericInputFilter()};
                args.inputType = InputType.TYPE_CLASS_NUMBER;
                args.cancelable = false;
                InputDialogFragment.newInstance(args).show(getActivity().getSupportFragmentManager(), InputDialogFragment.class.getSimpleName());
                return;
            }

            ConfigurationItem configurationItem = RecurringRuleViewModel.findOptionByLabel(EndConfiguration.AUTO_PAY_NUMBER_OF_PAYMENT.name(), items);

            if (null != configurationItem) {
                updateItem(configurationItem, value);
            }

            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("KEY_PAYMENT_RULE", viewModel.paymentRule));
            finishScreen();
        }
    };

    /**
     * Receives the picked date. The month is zero-based, as GregorianCalendar expects, so the
     * calendar is built at midnight of the chosen day.
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet (DatePicker datePicker, int year, int months, int day) {
            // Note: (January == 0)
            ConfigurationItem configurationItem = RecurringRuleViewModel.findOptionByLabel(EndConfiguration.AUTO_PAY_END_DATE.name(), items);

            if (null != configurationItem) {
                GregorianCalendar greg = new GregorianCalendar(year, months, day);
                RecurringRuleViewModel re = ruleViewModel;
                Date endDate = greg.getTime();

                if (endDate != null) {
                    // Stores the date both on the view model and, formatted by
                    // DateUtils.formatDate, on the rule, so the rule that is sent back and saved
                    // carries it.
                    re.endDate = endDate;
                    re.recurringRule.setEndDate(DateUtils.formatDate(re.endDate));
                }

                // Refreshes the row label from the newly set end date before the rule is returned.
                updateItem(configurationItem, ruleViewModel.getEndDateText());
            }

            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("KEY_PAYMENT_RULE", viewModel.paymentRule));
            finishScreen();
        }
    };

    /**
     * Updates the row's label and selection for the chosen end type and mirrors the choice into
     * the recurring rule that is returned to the caller.
     */
    private void updateItem (ConfigurationItem configurationItem, String value) {
        EndConfiguration endConfigurationType = EndConfiguration.valueOf(configurationItem.name);

        switch (endConfigurationType) {
            case AUTO_PAY_I_CANCEL: {
                refreshItem(configurationItem);

                RecurringRuleViewModel re = ruleViewModel;

                // Cancel-by-user means no count, no end date and no final payment amount, so all
                // of them are cleared on both the rule and the view model.
                re.recurringRule.setNumberOfPayments(0);
                re.recurringRule.setEndDate(null);
                re.endDate = null;
                re.recurringRule.setFinalPaymentAmount(null);
                re.finalPaymentAmountText = null;

                break;
            }
            case AUTO_PAY_NUMBER_OF_PAYMENT: {
                // A null value, as passed by the initial selection path, falls back to the rule's
                // current count text.
                if (null == value) {
                    value = ruleViewModel.getNumberOfPaymentsValue();
                }

                configurationItem.text = ruleViewModel.getNumberOfPaymentsLabel(value);
                refreshItem(configurationItem);

                RecurringRuleViewModel re = ruleViewModel;

                int noOfPayments = Integer.parseInt(value);

                // The count is written only when positive, so a zero or negative value changes the
                // label but not the rule.
                if (noOfPayments > 0) {
                    re.recurringRule.setNumberOfPayments(noOfPayments);
                }

                break;
            }
            case AUTO_PAY_END_DATE: {
                // The date itself is already written by dateListener, so this branch only
                // refreshes the label.
                configurationItem.text = ruleViewModel.getEndConfigurationLabel();
                refreshItem(configurationItem);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Marks the given row as the selected one in the adapter.
     */
    private void refreshItem (ConfigurationItem item) {
        adapter.setSelectedItem(item);
    }
}
