package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.DispAttributionFragment;
import com.banking.controller.IFSActivityController;

/**
 * The legal attribution of Google Play services (DispAttributionFragment), or its Play services
 * error dialogs where it is missing.
 */
public class DispAttributionActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new DispAttributionFragment());
    }
}
