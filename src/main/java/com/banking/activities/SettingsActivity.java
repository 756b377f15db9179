/*
 * Builds the settings list once in onCreate: each add call appends a title and its screen class
 * together, so both lists stay index-aligned and a tapped row's position picks the matching
 * screen. Because the checks run only at creation, a change in login state or feature flags while
 * the list is open shows only after the activity is created again.
 */
package com.banking.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.banking.R;
import com.banking.controller.IFSActivityController;
import com.banking.fingerprint.FingerprintController;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;
import com.banking.utils.QuickBalanceManager;
import com.banking.wearplugin.activities.AndroidWearSettingsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings, opened from the menu (before and after login): one row for each settings
 * screen that the feature cards offer, under the same checks; the ones that need a session only
 * after login.
 */
public class SettingsActivity extends IFSActivityController {

    /**
     * Screen classes in display order, at the same index as their titles.
     */
    private final List<Class<?>> screens = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean loggedIn = AppSession.isLoggedIn();
        QuickBalanceManager quickBalance = QuickBalanceManager.getInstance();
        // The push notification and fingerprint rows also need a session, so before login they are
        // left out.
        add(loggedIn && AppUtils.isPushEnabled(), R.string.notification_center_pn_title, PushNotificationActivity.class);
        add(quickBalance.isQuickBalanceEnabled2(), R.string.qb_text, QuickBalanceSettingsActivity.class);
        add(quickBalance.isWearEnabled(), R.string.android_wear_text, AndroidWearSettingsActivity.class);
        add(loggedIn && FingerprintController.isFingerprintEnabled() && FingerprintController.isHardwareSupported(),
                R.string.finger_print_text, FingerPrintSettingsActivity.class);
        add(AppUtils.isEyeprintEnabled(), R.string.notification_center_eyeprint_title, EyeprintSettingsActivity.class);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, screens.get(position))));
        setContentView(list);
    }

    /**
     * Appends nothing when shown is false, so a hidden feature leaves no gap in either list.
     */
    private void add(boolean shown, int title, Class<?> screen) {
        if (shown) {
            titles.add(getString(title));
            screens.add(screen);
        }
    }
}
