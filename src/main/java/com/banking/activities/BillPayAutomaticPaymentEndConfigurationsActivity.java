package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.BillPayAutomaticPaymentEndConfigurationsFragment;
import com.banking.controller.IFSActivityController;

/**
 * How a recurring payment ends: never, after a number of payments, or on a date.
 */
public class BillPayAutomaticPaymentEndConfigurationsActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new BillPayAutomaticPaymentEndConfigurationsFragment());
    }
}
