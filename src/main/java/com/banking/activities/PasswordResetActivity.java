package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * Host of the PasswordReset screen.
 */
public class PasswordResetActivity extends IFSActivityController {
}
