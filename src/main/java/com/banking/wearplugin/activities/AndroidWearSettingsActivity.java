package com.banking.wearplugin.activities;

import com.banking.controller.IFSActivityController;

/**
 * The watch settings, opened from the messages list. Its screen joins the build with the watch
 * issue.
 */
public class AndroidWearSettingsActivity extends IFSActivityController {
}
