package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.BillPayAutomaticPaymentFragment;
import com.banking.controller.IFSActivityController;

/**
 * A payee's automatic or recurring payment, opened from the payee's hub: set up a new one.
 */
public class BillPayAutomaticPaymentActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new BillPayAutomaticPaymentFragment());
    }
}
