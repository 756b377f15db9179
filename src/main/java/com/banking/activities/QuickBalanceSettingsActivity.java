package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.QuickBalanceSettingsFragment;
import com.banking.controller.IFSActivityController;

/**
 * Turns quick balance (the balance peek before login and the home-screen widget) on or off;
 * opened from the message center's feature card.
 */
public class QuickBalanceSettingsActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new QuickBalanceSettingsFragment());
    }
}
