package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * Purchase rewards offers, opened from the menu's Rewards entry.
 */
public class PRListActivity extends IFSActivityController {
}
