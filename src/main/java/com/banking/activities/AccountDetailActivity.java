package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * The accounts screen: the landing page after login (extra SHOW_LOADING_DIALOG) and the menu's
 * Accounts entry.
 */
public class AccountDetailActivity extends IFSActivityController {
}
