package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * A payee's hub, opened from the payee list. Its screen, BillPayPayeeOptionsFragment, joins the
 * build in a later issue.
 */
public class BillPayPayeeOptionsActivity extends IFSActivityController {
}
