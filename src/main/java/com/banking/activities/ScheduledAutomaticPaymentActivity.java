package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.BillPayAutomaticPaymentFragment;
import com.banking.controller.IFSActivityController;
import com.banking.model.datacontainer.payee.Payee;
import com.banking.utils.FeatureFlags;

/**
 * The payee's scheduled automatic payment, opened from the payee's hub when the payee has one: the
 * automatic payment screen with the payee's payment rule, where it can be deleted.
 */
public class ScheduledAutomaticPaymentActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().hasExtra("KEY_PAYMENT_RULE")) {
            getIntent().putExtra("KEY_PAYMENT_RULE",
                    FeatureFlags.getPaymentRule((Payee) getIntent().getParcelableExtra("selected_payee")));
        }
        setScreen(new BillPayAutomaticPaymentFragment());
    }
}
