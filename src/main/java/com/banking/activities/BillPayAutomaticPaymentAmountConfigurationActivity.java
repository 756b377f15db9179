package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * The amount of an automatic (e-bill) payment, opened from the automatic payment screen. The first
 * commit holds no screen for it.
 */
public class BillPayAutomaticPaymentAmountConfigurationActivity extends IFSActivityController {
}
