package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.SRTCreateSubscriptionEndsConfigurationFragment;
import com.banking.controller.IFSActivityController;

/**
 * Lets the user choose how a scheduled recurring transfer ends (extra ENDCONFIGKEY): its screen is SRTCreateSubscriptionEndsConfigurationFragment.
 */
public class SRTCreateSubscriptionEndsConfigurationActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new SRTCreateSubscriptionEndsConfigurationFragment());
    }
}
