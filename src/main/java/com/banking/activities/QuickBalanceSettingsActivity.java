package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * Quick balance settings, opened from the messages list. Its screen, QuickBalanceSettingsFragment, joins the build with the quick balance issue.
 */
public class QuickBalanceSettingsActivity extends IFSActivityController {
}
