package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.BillPayEditPayeeDetailsFragment;
import com.banking.controller.IFSActivityController;

/**
 * Changes a payee's nickname, account number and address, opened from the payee's hub.
 */
public class BillPayEditPayeeDetailsActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new BillPayEditPayeeDetailsFragment());
    }
}
