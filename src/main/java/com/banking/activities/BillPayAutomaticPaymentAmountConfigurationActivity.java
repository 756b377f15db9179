package com.banking.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.banking.R;
import com.banking.adapters.ConfigurationItemAdapter;
import com.banking.controller.IFSActivityController;
import com.banking.model.datacontainer.billpay.paymentrules.PaymentRule;
import com.banking.viewmodel.AutomaticPaymentViewModel;
import com.banking.viewmodel.PaymentRuleViewModel;

/**
 * The amount of an automatic (e-bill) payment, opened from the automatic payment screen: the
 * amount options of the FI's bill pay configuration. The one tapped becomes the rule's payment
 * action, and the rule goes back to the automatic payment screen.
 */
public class BillPayAutomaticPaymentAmountConfigurationActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PaymentRule rule = getIntent().getParcelableExtra("KEY_PAYMENT_RULE");
        final AutomaticPaymentViewModel.AutomaticPaymentOptions options =
                new PaymentRuleViewModel(rule).automaticViewModel.getPaymentOptions();
        ListView list = new ListView(this);
        list.setId(R.id.bill_pay_automatic_payment_amount_options);
        list.setAdapter(new ConfigurationItemAdapter(this, options.options));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                options.setPaymentActionType(AutomaticPaymentViewModel.parseActionType(options.options.get(position).name));
                setResult(Activity.RESULT_OK, new Intent().putExtra("KEY_PAYMENT_RULE", rule));
                finish();
            }
        });
        setContentView(list);
    }
}
