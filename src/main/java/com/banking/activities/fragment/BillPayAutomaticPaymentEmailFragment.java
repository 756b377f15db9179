/*
 * Shows email alert choices for an automatic bill payment as check boxes and writes each toggle
 * straight into the PaymentRule from the launch intent. applyPaymentRule builds the view model,
 * fills the email header and adds one check box per alert type. CheckBoxClickListener maps each
 * toggle to the matching rule setter. The edited rule is kept across recreation through saved
 * state and handed back as the activity result when Back is pressed.
 */
package com.banking.activities.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.banking.R;
import com.banking.controller.BaseFragment;
import com.banking.model.datacontainer.billpay.paymentrules.PaymentRule;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;
import com.banking.utils.FeatureFlags;
import com.banking.viewmodel.PaymentRuleViewModel;
import com.banking.viewmodel.PaymentRuleViewModel.AlertType;

import java.util.ArrayList;

public class BillPayAutomaticPaymentEmailFragment extends BaseFragment {

    /**
     * Built once, when null or empty, so later calls reuse the same alert types.
     */
    private ArrayList<AlertType> options;

    private PaymentRuleViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = getThemedInflater(inflater).inflate(R.layout.bill_pay_automatic_payment_email_fragment,
                container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState == null) {

            Intent data = getLaunchIntent();
            if (data != null && data.hasExtra("KEY_PAYMENT_RULE")) {
                PaymentRule rule = data
                        .getParcelableExtra("KEY_PAYMENT_RULE");
                applyPaymentRule(rule);
            }
        }
        else {
            applyPaymentRule((PaymentRule) savedInstanceState.getParcelable("extra_payment_rule"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the rule together with its alert flags as edited by the check boxes, so a
        // recreated screen rebuilds the boxes in the same checked state.
        outState.putParcelable("extra_payment_rule", viewModel.paymentRule);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is the only exit here, and it returns the edited rule with RESULT_OK under the key
        // it arrived with.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent();
            data.putExtra("KEY_PAYMENT_RULE", viewModel.paymentRule);
            getActivity().setResult(Activity.RESULT_OK, data);
            finishScreen();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void applyPaymentRule(PaymentRule rule) {

        // There is no null check here, so the rule from the intent or the saved state is used as
        // given.
        viewModel = new PaymentRuleViewModel(rule);

        View header = findView(R.id.bill_pay_automatic_payment_email_header);
        LinearLayout content = (LinearLayout) findView(R.id.bill_pay_automatic_payment_email_options);

        String email = FeatureFlags.getEmailAddress();
        // The header address is filled only when the address is non-empty; otherwise the layout's
        // text is kept.
        if (!TextUtils.isEmpty(email)) {
            TextView emailView = (TextView) header
                    .findViewById(R.id.bill_pay_automatic_payment_email);
            emailView.setText(email);
            emailView.setContentDescription(email);
        }

        if (options == null || options.isEmpty()) {
            PaymentRuleViewModel ruleViewModel = viewModel;
            ArrayList<AlertType> alertTypes = new ArrayList<AlertType>();
            alertTypes.add(AlertType.WHEN_PAYMENT_SCHEDULED);
            alertTypes.add(AlertType.WHEN_PAYMENT_SENT);
            // The before-last-payment alert is offered only for recurring rules.
            if (ruleViewModel.paymentRule.getRuleType() == PaymentRule.RuleType.RECURRING) {
                alertTypes.add(AlertType.BEFORE_LAST_PAYMENT);
            }
            options = alertTypes;
        }

        for (AlertType type : options) {
            LayoutInflater layoutInflater = LayoutInflater.from(getHostContext());
            CheckBox alertBox = (CheckBox) layoutInflater.inflate(
                    R.layout.bill_pay_automatic_payment_check_box_template, content, false);
            // The view id is the hash code of the label text, so each alert type gets a distinct
            // id only as long as the label texts differ.
            alertBox.setId(AppUtils.resolveStringId(type.labelResId).hashCode());
            alertBox.setText(AppUtils.resolveStringId(type.labelResId));
            alertBox.setOnClickListener(new CheckBoxClickListener(type));
            alertBox.setTag(type);
            // The initial checked state comes from the view model, so an existing rule shows its
            // current alert settings.
            alertBox.setChecked(viewModel.isAlertEnabled(type));
            content.addView(alertBox);
        }
    }

    private final class CheckBoxClickListener implements View.OnClickListener {

        /**
         * The alert type that this listener updates; it is fixed when the listener is created.
         */
        private AlertType option;

        CheckBoxClickListener(AlertType option) {

            this.option = option;
        }

        @Override
        public final void onClick(View view) {

            // The state is read after the click, so it already reflects the toggle.
            final boolean enabled = ((CheckBox) view).isChecked();
            switch (option) {
                case WHEN_PAYMENT_SCHEDULED:
                    viewModel.paymentRule.setIsPaymentScheduledAlert(enabled);
                    break;
                case WHEN_PAYMENT_SENT:
                    viewModel.paymentRule.setIsPaymentSentAlert(enabled);
                    break;
                case BEFORE_LAST_PAYMENT:
                    // The recurring check is repeated here because recurringViewModel is used only
                    // for recurring rules.
                    if (PaymentRule.RuleType.RECURRING == viewModel.paymentRule
                            .getRuleType()) {
                        viewModel.recurringViewModel.recurringRule
                                .setIsModelExpirationAlert(enabled);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
