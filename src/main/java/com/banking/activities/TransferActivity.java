package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * Transfers between accounts, opened from the menu. Its screen, TransferAmountFragment, joins the
 * build in a later issue.
 */
public class TransferActivity extends IFSActivityController {
}
