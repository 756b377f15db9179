package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * A payee's e-bill enrollment, opened from the payee's hub. Its screen,
 * BillPayEBillEnrollmentFragment, joins the build in a later issue.
 */
public class BillPayEBillEnrollmentActivity extends IFSActivityController {
}
