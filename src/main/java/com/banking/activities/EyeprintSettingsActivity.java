package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * Eyeprint login settings, opened from the messages list. Its screen, EyeprintSettingsFragment, joins the build with the fingerprint and eyeprint issue.
 */
public class EyeprintSettingsActivity extends IFSActivityController {
}
