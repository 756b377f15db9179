package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.BillPayAutomaticPaymentDateFragment;
import com.banking.controller.IFSActivityController;

/**
 * When an automatic payment is made: on the due date, when the bill arrives or days before.
 */
public class BillPayAutomaticPaymentDateActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new BillPayAutomaticPaymentDateFragment());
    }
}
