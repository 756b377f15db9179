package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.SRTViewFragment;
import com.banking.controller.IFSActivityController;

/**
 * Shows a scheduled recurring transfer in the mode of extra EDIT_SUBSCRIPTION_MODE_KEY: its screen is SRTViewFragment.
 */
public class SRTViewActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new SRTViewFragment());
    }
}
