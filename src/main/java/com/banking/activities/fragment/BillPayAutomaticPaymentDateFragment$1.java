package com.banking.activities.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;

import com.banking.R;
import com.banking.activities.fragment.dialog.InputDialogFragment;
import com.banking.components.ConfigurationItem;
import com.banking.utils.AppUtils;
import com.banking.viewmodel.AutomaticPaymentViewModel;

/**
 * Row click handler. The days row opens a dialog for the count; any other row stores its choice,
 * returns the rule and closes.
 */
final class BillPayAutomaticPaymentDateFragment$1 implements AdapterView.OnItemClickListener {

    final BillPayAutomaticPaymentDateFragment fragment;

    BillPayAutomaticPaymentDateFragment$1(BillPayAutomaticPaymentDateFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < fragment.options.size()) {
            ConfigurationItem option = fragment.options.get(position);
            // The days row is recognised by label because flags change which positions exist.
            if (fragment.isSelectedOption(option)) {
                // ask for the number of days before the due date
                InputDialogFragment.InputDialogArgs args = new InputDialogFragment.InputDialogArgs(AppUtils.resolveStringId(R.string.bill_pay_payment_date_option_prior_to_due_title), new BillPayAutomaticPaymentDateFragment$3(fragment, position));
                args.text = fragment.daysBeforeDue;
                args.filters = new InputFilter[]{new BillPayAutomaticPaymentDateFragment$2(fragment)};
                args.inputType = InputType.TYPE_CLASS_NUMBER;
                args.positiveButton = AppUtils.resolveStringId(R.string.AlertButton_Yes);
                args.negativeButton = AppUtils.resolveStringId(R.string.AlertButton_No);
                args.hint = AppUtils.resolveStringId(R.string.bill_pay_payment_date_option_prior_to_due_hint);
                // The dialog cannot be dismissed without choosing one of its buttons.
                args.cancelable = false;
                InputDialogFragment.newInstance(args).show(fragment.getActivity().getSupportFragmentManager(), BillPayAutomaticPaymentDateFragment.class.getSimpleName());
            } else {
                // With "" the days row is relabelled with an empty count, and daysBeforeDue keeps
                // its value because parsing fails. The result is ignored.
                fragment.updateDaysBeforeDue("");
                fragment.selectOption(position);
                ConfigurationItem selectedOption = fragment.options.get(position);
                AutomaticPaymentViewModel automaticViewModel = fragment.viewModel.automaticViewModel;
                if (AppUtils.resolveStringId(R.string.bill_pay_payment_date_option_bill_arrival).equals(selectedOption.label)) {
                    automaticViewModel.rule.setPayWhenBillArrives(true);
                } else if (!fragment.isSelectedOption(selectedOption)) {
                    automaticViewModel.setDaysBeforeDueDate(0);
                }
                Intent data = new Intent();
                // The rule goes back under the same key it arrived with.
                data.putExtra("KEY_PAYMENT_RULE", fragment.viewModel.paymentRule);
                fragment.getActivity().setResult(Activity.RESULT_OK, data);
                fragment.close();
            }
        }
    }
}
