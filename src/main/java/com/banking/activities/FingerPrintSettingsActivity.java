package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * Fingerprint login settings, opened from the messages list. Its screen joins the build with the fingerprint and eyeprint issue.
 */
public class FingerPrintSettingsActivity extends IFSActivityController {
}
