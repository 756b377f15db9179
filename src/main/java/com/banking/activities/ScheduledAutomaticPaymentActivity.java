package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * The automatic payments of a payee, opened from the payee's hub. Its screen, the list
 * of the payee's payment rules, joins the build in a later issue.
 */
public class ScheduledAutomaticPaymentActivity extends IFSActivityController {
}
