package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.BillPayPayeeHistoryFragment;
import com.banking.controller.IFSActivityController;

/**
 * All payments to a payee, opened from the payee's hub.
 */
public class BillPayPayeeHistoryActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new BillPayPayeeHistoryFragment());
    }
}
