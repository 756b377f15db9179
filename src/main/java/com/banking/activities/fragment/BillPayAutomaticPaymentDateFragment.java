/*
 * Lets the user choose when an automatic bill payment is made: on the due date, when the bill
 * arrives, or a number of days before the due date. A PaymentRule comes from the launch intent or
 * saved state, and applyPaymentRule wraps it in a PaymentRuleViewModel and fills the option list.
 * A row tap goes through OptionClickListener. Most rows go straight to returnOption. The days row
 * first opens an input dialog, and its DaysListener calls updateDaysBeforeDue before returnOption.
 * Rows are matched by label text throughout, and daysBeforeDue holds the count text the days row's
 * label is built from, so the two must stay in step.
 */
package com.banking.activities.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.banking.R;
import com.banking.activities.fragment.dialog.InputDialogFragment;
import com.banking.adapters.ConfigurationItemAdapter;
import com.banking.components.ConfigurationItem;
import com.banking.controller.BaseFragment;
import com.banking.model.datacontainer.billpay.paymentrules.PaymentRule;
import com.banking.utils.AppUtils;
import com.banking.utils.FeatureFlags;
import com.banking.viewmodel.AutomaticPaymentViewModel;
import com.banking.viewmodel.PaymentRuleViewModel;

import java.util.ArrayList;
import java.util.List;

public class BillPayAutomaticPaymentDateFragment extends BaseFragment {

    /**
     * Set only by applyPaymentRule; the other methods read it and assume it is already set.
     */
    PaymentRuleViewModel viewModel;
    /**
     * Text form of the last accepted day count, for example "3". It is the key used to find the
     * days row, because that row's label is getDaysBeforeDueLabel(daysBeforeDue).
     */
    String daysBeforeDue;

    private ConfigurationItemAdapter optionsAdapter;
    /**
     * Built once, on the first applyPaymentRule call, and edited in place afterwards, so a
     * relabelled days row keeps its new label.
     */
    ArrayList<ConfigurationItem> options = new ArrayList<ConfigurationItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = getThemedInflater(inflater).inflate(R.layout.bill_pay_automatic_payment_date_fragment,
                container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On a fresh start the selected row is derived from the rule. After recreation it comes
        // from the saved position and count instead.
        if (savedInstanceState == null) {

            Intent data = getLaunchIntent();
            if (data != null && data.hasExtra("KEY_PAYMENT_RULE")) {
                PaymentRule rule = data
                        .getParcelableExtra("KEY_PAYMENT_RULE");
                applyPaymentRule(rule);
            }

            AutomaticPaymentViewModel automaticViewModel = viewModel.automaticViewModel;
            List<ConfigurationItem> items = options;
            // Pay-when-arrives wins; otherwise a positive count picks the days label and zero
            // picks the due label. Example: count 3 gives getDaysBeforeDueLabel("3"), which equals
            // the days row's label because applyPaymentRule built that row from the same count.
            String selectedLabel = automaticViewModel.rule.isPayWhenBillArrives() ? AppUtils
                    .resolveStringId(R.string.bill_pay_payment_date_option_bill_arrival) : (automaticViewModel
                    .rule.getDaysBeforeDueDate() > 0 ? AutomaticPaymentViewModel
                    .getDaysBeforeDueLabel(Integer.toString(automaticViewModel.rule
                            .getDaysBeforeDueDate())) : AppUtils
                    .resolveStringId(R.string.bill_pay_payment_date_option_due));
            // Matched by label rather than a fixed index because the feature flags decide which
            // rows exist. With no match pos stays -1, and selectOption then does nothing.
            int pos = -1;
            for (int i = 0, size = items.size(); i < size; i++) {
                if (TextUtils.equals(selectedLabel, items.get(i).label)) {
                    pos = i;
                    break;
                }
            }
            selectOption(pos);
        }
        else {
            // Order matters: applyPaymentRule resets daysBeforeDue from the rule, which lets
            // updateDaysBeforeDue find the days row before relabelling it with the saved count. A
            // missing saved count defaults to "", which fails to parse and leaves the row as it
            // is.
            applyPaymentRule((PaymentRule) savedInstanceState.getParcelable("extra_payment_rule"));
            selectOption(savedInstanceState.getInt("extra_selected_position"));
            updateDaysBeforeDue(savedInstanceState.getString("extra_selected_days", ""));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("extra_selected_days", daysBeforeDue);
        outState.putParcelable("extra_payment_rule", viewModel.paymentRule);

        // Saves the index of the adapter's selected row, or -1 when none matches; on restore,
        // selectOption ignores -1.
        ConfigurationItemAdapter adapter = optionsAdapter;
        int pos = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            ConfigurationItem item = adapter.getOption(i);
            if (item != null && item.equals(adapter.selectedItem)) {
                pos = i;
                break;
            }
        }
        outState.putInt("extra_selected_position", pos);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the screen without setting a result, so the rule is not returned.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishScreen();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void applyPaymentRule(PaymentRule rule) {

        // A null rule leaves viewModel, the list and the adapter untouched.
        if (rule == null) {
            return;
        }

        viewModel = new PaymentRuleViewModel(rule);

        daysBeforeDue = Integer.toString(viewModel.automaticViewModel.rule
                .getDaysBeforeDueDate());

        // Row order is: due (if flagged), bill arrival, then days before due (if flagged). With
        // both flags off there is a single row.
        if (options.isEmpty()) {
            final List<ConfigurationItem> items = options;

            AutomaticPaymentViewModel automaticViewModel = viewModel.automaticViewModel;
            ArrayList<String> autoOptions = new ArrayList<String>();
            if (FeatureFlags.isDueDateOptionEnabled()) {
                autoOptions.add(AppUtils.resolveStringId(R.string.bill_pay_payment_date_option_due));
            }
            autoOptions.add(AppUtils.resolveStringId(R.string.bill_pay_payment_date_option_bill_arrival));
            if (FeatureFlags.isDaysBeforeDueOptionEnabled()) {
                autoOptions.add(AutomaticPaymentViewModel.getDaysBeforeDueLabel(Integer
                        .toString(automaticViewModel.rule.getDaysBeforeDueDate())));
            }

            for (String label : autoOptions) {
                ConfigurationItem item = new ConfigurationItem(label);
                items.add(item);
            }
        }

        ListView optionsList = (ListView) rootView
                .findViewById(R.id.bill_pay_automatic_payment_date_options);
        // A new adapter and click listener are attached on every call, but they share the same
        // options list.
        optionsAdapter = new ConfigurationItemAdapter(getActivity(), options);
        optionsList.setAdapter(optionsAdapter);

        optionsList.setOnItemClickListener(new OptionClickListener(this));
    }

    void selectOption(int pos) {

        // Out-of-range positions, including -1, leave the current selection unchanged.
        if (pos >= 0 && pos < options.size()) {
            ConfigurationItem option = optionsAdapter.getOption(pos);
            optionsAdapter.setSelectedItem(option);
        }
    }

    /**
     * Parses result as the new count for the row whose label matches daysBeforeDue. It returns
     * false only when parsing fails, for example on "" or an empty entry, and in that case the
     * label, the count and daysBeforeDue stay as they were.
     */
    boolean updateDaysBeforeDue(String result) {

        boolean success = true;
        AutomaticPaymentViewModel automaticViewModel = viewModel.automaticViewModel;
        String selectedOption = AutomaticPaymentViewModel
                .getDaysBeforeDueLabel(daysBeforeDue);
        List<ConfigurationItem> items = options;
        for (ConfigurationItem item : items) {
            if (selectedOption.equals(item.label)) {
                try {
                    automaticViewModel.setDaysBeforeDueDate(Integer.parseInt(result));
                    // Relabelled only for a valid count, so the row is found again after an empty entry.
                    item.label = AutomaticPaymentViewModel.getDaysBeforeDueLabel(result);
                    daysBeforeDue = result;
                }
                catch (NumberFormatException ex) {
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * True only for the days-before-due row, since its label is the only one built from
     * daysBeforeDue.
     */
    boolean isSelectedOption(ConfigurationItem option) {

        String selectedOption = AutomaticPaymentViewModel
                .getDaysBeforeDueLabel(daysBeforeDue);
        return selectedOption.equals(option.label);
    }

    /** Asks for the number of days before the due date, prefilled with the last accepted count. */
    void askDaysBeforeDue(DaysListener listener) {
        InputDialogFragment.InputDialogArgs args = new InputDialogFragment.InputDialogArgs(AppUtils.resolveStringId(R.string.bill_pay_payment_date_option_prior_to_due_title), listener);
        args.text = daysBeforeDue;
        // Prefills the dialog with daysBeforeDue and restricts input with DaysFilter; a rejected
        // entry reopens the dialog through DaysListener.
        args.filters = new InputFilter[]{new DaysFilter(this)};
        args.inputType = InputType.TYPE_CLASS_NUMBER;
        args.positiveButton = AppUtils.resolveStringId(R.string.AlertButton_Yes);
        args.negativeButton = AppUtils.resolveStringId(R.string.AlertButton_No);
        args.hint = AppUtils.resolveStringId(R.string.bill_pay_payment_date_option_prior_to_due_hint);
        // Not cancelable, so the dialog only closes through its buttons.
        args.cancelable = false;
        InputDialogFragment.newInstance(args).show(getActivity().getSupportFragmentManager(), BillPayAutomaticPaymentDateFragment.class.getSimpleName());
    }

    /** Selects the row at that position, stores its choice in the rule, returns the rule and closes. */
    void returnOption(int position) {
        selectOption(position);
        ConfigurationItem selectedOption = options.get(position);
        AutomaticPaymentViewModel automaticViewModel = viewModel.automaticViewModel;
        // The bill-arrival row sets pay-when-arrives. The due row resets the count to 0. The days
        // row falls through and keeps the count parsed by updateDaysBeforeDue.
        if (AppUtils.resolveStringId(R.string.bill_pay_payment_date_option_bill_arrival).equals(selectedOption.label)) {
            automaticViewModel.rule.setPayWhenBillArrives(true);
        } else if (!isSelectedOption(selectedOption)) {
            automaticViewModel.setDaysBeforeDueDate(0);
        }
        Intent data = new Intent();
        data.putExtra("KEY_PAYMENT_RULE", viewModel.paymentRule);
        // The rule goes back to the caller under the same key it arrived with.
        getActivity().setResult(Activity.RESULT_OK, data);
        finishScreen();
    }

    static final class OptionClickListener implements AdapterView.OnItemClickListener {

        final BillPayAutomaticPaymentDateFragment fragment;

        OptionClickListener(BillPayAutomaticPaymentDateFragment fragment) {

            this.fragment = fragment;
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= 0 && position < fragment.options.size()) {
                ConfigurationItem option = fragment.options.get(position);
                if (fragment.isSelectedOption(option)) {
                    fragment.askDaysBeforeDue(new DaysListener(fragment, position));
                } else {
                    // A call with "" always fails to parse, so the row label and daysBeforeDue
                    // stay unchanged before returning.
                    fragment.updateDaysBeforeDue("");
                    fragment.returnOption(position);
                }
            }
        }
    }

    static final class DaysFilter implements InputFilter {

        final BillPayAutomaticPaymentDateFragment fragment;

        DaysFilter(BillPayAutomaticPaymentDateFragment fragment) {

            this.fragment = fragment;
        }

        @Override
        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Accepts the typed text only when the field is empty and the text occurs within
            // "12345". Example: typing "3" into an empty field keeps "3"; any further keystroke is
            // dropped because dest is no longer empty.
            return source != null && dest.length() <= 0 && "12345".contains(source) ? source : "";
        }
    }

    /**
     * Holds the row position so the same row can be returned once the count is accepted.
     */
    static final class DaysListener implements InputDialogFragment.InputDialogListener {

        final BillPayAutomaticPaymentDateFragment fragment;
        final int index;

        DaysListener(BillPayAutomaticPaymentDateFragment fragment, int position) {

            this.fragment = fragment;
            this.index = position;
        }

        @Override
        public final void onTextEntered(String result) {
            if (fragment.updateDaysBeforeDue(result)) {
                // After the update the days row's label equals the label built from daysBeforeDue, so
                // returnOption leaves the parsed count set.
                fragment.returnOption(index);
            } else {
                // On a failed parse the dialog is shown again with the same listener and the
                // previous count.
                fragment.askDaysBeforeDue(this);
            }
        }
    }
}
