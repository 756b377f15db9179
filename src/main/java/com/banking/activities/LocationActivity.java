package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * Branch and ATM locator, opened from the menu (extra MoreOptionsActivity). Its screen,
 * LocationFragment, joins the build in a later issue.
 */
public class LocationActivity extends IFSActivityController {
}
