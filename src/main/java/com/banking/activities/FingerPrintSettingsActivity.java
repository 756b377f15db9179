package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.FingerprintSettingsFragment;
import com.banking.controller.IFSActivityController;

/**
 * Fingerprint login settings (FingerprintSettingsFragment), opened from the new-feature card
 * and from the fingerprint login offer after a password login.
 */
public class FingerPrintSettingsActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new FingerprintSettingsFragment());
    }
}
