/*
 * Creates an EditBillPaymentFragment on each onCreate and hands it to the inherited setScreen; the
 * activity keeps no state of its own.
 */
package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.EditBillPaymentFragment;
import com.banking.controller.IFSActivityController;

/**
 * Changes a scheduled payment, opened from its details.
 */
public class BillPayEditPaymentActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new EditBillPaymentFragment());
    }
}
