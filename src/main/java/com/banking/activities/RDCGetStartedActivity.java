package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * The start of a check deposit, opened from the menu on devices with a camera. Its screens join
 * the build in a later issue.
 */
public class RDCGetStartedActivity extends IFSActivityController {
}
