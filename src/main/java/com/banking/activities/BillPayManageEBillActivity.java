package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.BillPayManageEBillFragment;
import com.banking.controller.IFSActivityController;

/**
 * A payee's e-bill (extras PAYEE_ID, PAYEE_DISPLAY_NAME and, from the unpaid bills of the pay
 * form, UNPAID_BILL): its screen is BillPayManageEBillFragment.
 */
public class BillPayManageEBillActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new BillPayManageEBillFragment());
    }
}
