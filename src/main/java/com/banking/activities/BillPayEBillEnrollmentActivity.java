package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.BillPayEBillEnrollmentFragment;
import com.banking.controller.IFSActivityController;

/**
 * Enrolls a payee (extras PAYEE_ID, PAYEE_DISPLAY_NAME) in e-bills: its screen is
 * BillPayEBillEnrollmentFragment.
 */
public class BillPayEBillEnrollmentActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new BillPayEBillEnrollmentFragment());
    }
}
