package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.DepositCheckFragment;
import com.banking.controller.IFSActivityController;

/**
 * The check deposit, opened from the menu on devices with a camera: account, amount and the
 * pictures of both sides of the check (DepositCheckFragment).
 */
public class RDCGetStartedActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new DepositCheckFragment());
    }
}
