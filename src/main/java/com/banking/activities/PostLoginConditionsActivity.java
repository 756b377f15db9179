package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * Host of the PostLoginConditions screen.
 */
public class PostLoginConditionsActivity extends IFSActivityController {
}
