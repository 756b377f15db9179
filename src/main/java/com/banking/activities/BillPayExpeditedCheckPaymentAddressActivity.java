package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.BillPayExpeditedCheckPaymentAddressFragment;
import com.banking.controller.IFSActivityController;

/**
 * The address an overnight check is sent to, opened from the pay form.
 */
public class BillPayExpeditedCheckPaymentAddressActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new BillPayExpeditedCheckPaymentAddressFragment());
    }
}
