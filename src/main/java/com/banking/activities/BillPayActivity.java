package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * Bill pay, opened from the menu when bill pay is available. Its screens join the build in a later
 * issue.
 */
public class BillPayActivity extends IFSActivityController {
}
