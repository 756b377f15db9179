package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.BillPayPaymentDetailsFragment;
import com.banking.controller.IFSActivityController;

/**
 * One bill payment, opened from a payee's payments; a scheduled one can be edited or cancelled.
 */
public class BillPayPaymentDetailsActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new BillPayPaymentDetailsFragment());
    }
}
