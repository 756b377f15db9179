package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * The overnight check address of a payment, opened from the pay form. Its screen,
 * BillPayExpeditedCheckPaymentAddressFragment, joins the build in a later issue.
 */
public class BillPayExpeditedCheckPaymentAddressActivity extends IFSActivityController {
}
