package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * A payee's e-bill, opened from the unpaid bills of the pay form. Its screen,
 * BillPayManageEBillFragment, joins the build in a later issue.
 */
public class BillPayManageEBillActivity extends IFSActivityController {
}
