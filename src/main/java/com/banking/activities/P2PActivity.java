package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * Person-to-person payments, opened from the menu. Its screens join the build in a later issue.
 */
public class P2PActivity extends IFSActivityController {
}
