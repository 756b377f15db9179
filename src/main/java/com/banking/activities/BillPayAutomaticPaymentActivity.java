package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * A payee's automatic or recurring payment, opened from the payee's hub. Its screen,
 * BillPayAutomaticPaymentFragment, joins the build in a later issue.
 */
public class BillPayAutomaticPaymentActivity extends IFSActivityController {
}
