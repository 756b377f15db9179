package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * The app's settings, opened from the menu (before and after login).
 */
public class SettingsActivity extends IFSActivityController {
}
