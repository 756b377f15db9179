/*
 * Creates a new BillPayAutomaticPaymentEmailFragment on every onCreate and hands it to the
 * inherited setScreen; the activity holds no fields or state of its own.
 */
package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.BillPayAutomaticPaymentEmailFragment;
import com.banking.controller.IFSActivityController;

/**
 * The e-mail alerts of an automatic or recurring payment.
 */
public class BillPayAutomaticPaymentEmailActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new BillPayAutomaticPaymentEmailFragment());
    }
}
