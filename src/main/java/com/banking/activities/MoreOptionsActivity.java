package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * The "more" screen that the SSO browser goes back to when it was opened from it: the menu's
 * items, in the options menu every screen has.
 */
public class MoreOptionsActivity extends IFSActivityController {
}
