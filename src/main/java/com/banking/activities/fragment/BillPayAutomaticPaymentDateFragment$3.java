package com.banking.activities.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;

import com.banking.R;
import com.banking.activities.fragment.dialog.InputDialogFragment;
import com.banking.components.ConfigurationItem;
import com.banking.utils.AppUtils;
import com.banking.viewmodel.AutomaticPaymentViewModel;

/**
 * Receives the entered day count. index is the position of the days row that opened the dialog.
 */
final class BillPayAutomaticPaymentDateFragment$3 implements InputDialogFragment.InputDialogListener {

    final BillPayAutomaticPaymentDateFragment fragment;
    final int index;

    BillPayAutomaticPaymentDateFragment$3(BillPayAutomaticPaymentDateFragment fragment, int position) {

        this.fragment = fragment;
        this.index = position;
    }

    @Override
    public final void onTextEntered(String result) {
        // On a valid number the row is selected and the rule is returned. Otherwise, including on
        // empty input, the same dialog reopens with this listener, prefilled with the last
        // accepted count.
        if (fragment.updateDaysBeforeDue(result)) {
            fragment.selectOption(index);
            ConfigurationItem selectedOption = fragment.options.get(index);
            AutomaticPaymentViewModel automaticViewModel = fragment.viewModel.automaticViewModel;
            // After the update the days row's label equals the label built from daysBeforeDue, so
            // neither branch runs for it and the parsed count stays set.
            if (AppUtils.resolveStringId(R.string.bill_pay_payment_date_option_bill_arrival).equals(selectedOption.label)) {
                automaticViewModel.rule.setPayWhenBillArrives(true);
            } else if (!fragment.isSelectedOption(selectedOption)) {
                automaticViewModel.setDaysBeforeDueDate(0);
            }
            Intent data = new Intent();
            data.putExtra("KEY_PAYMENT_RULE", fragment.viewModel.paymentRule);
            fragment.getActivity().setResult(Activity.RESULT_OK, data);
            fragment.close();
        } else {
            InputDialogFragment.InputDialogArgs args = new InputDialogFragment.InputDialogArgs(AppUtils.resolveStringId(R.string.bill_pay_payment_date_option_prior_to_due_title), this);
            args.text = fragment.daysBeforeDue;
            args.filters = new InputFilter[]{new BillPayAutomaticPaymentDateFragment$2(fragment)};
            args.inputType = InputType.TYPE_CLASS_NUMBER;
            args.positiveButton = AppUtils.resolveStringId(R.string.AlertButton_Yes);
            args.negativeButton = AppUtils.resolveStringId(R.string.AlertButton_No);
            args.hint = AppUtils.resolveStringId(R.string.bill_pay_payment_date_option_prior_to_due_hint);
            args.cancelable = false;
            InputDialogFragment.newInstance(args).show(fragment.getActivity().getSupportFragmentManager(), BillPayAutomaticPaymentDateFragment.class.getSimpleName());
        }
    }
}
