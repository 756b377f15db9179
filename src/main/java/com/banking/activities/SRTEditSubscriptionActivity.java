package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.SRTEditSubscriptionFragment;
import com.banking.controller.IFSActivityController;

/**
 * Creates a scheduled recurring transfer, or edits the one of extra EDIT_SUBSCRIPTION_KEY: its screen is SRTEditSubscriptionFragment.
 */
public class SRTEditSubscriptionActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new SRTEditSubscriptionFragment());
    }
}
