package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * Quick balance account order, opened from the messages list. Its screen, QuickBalanceSortingFragment, joins the build with the quick balance issue.
 */
public class QuickAccessActivity extends IFSActivityController {
}
