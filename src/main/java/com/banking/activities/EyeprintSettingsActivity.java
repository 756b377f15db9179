/*
 * Hosts the eyeprint login settings: once the base controller's onCreate has run, the activity
 * hands a new EyeprintSettingsFragment to setScreen and does no other work.
 */
package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.EyeprintSettingsFragment;
import com.banking.controller.IFSActivityController;

/**
 * Eyeprint login settings (EyeprintSettingsFragment), opened from the new-feature card.
 */
public class EyeprintSettingsActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new EyeprintSettingsFragment());
    }
}
