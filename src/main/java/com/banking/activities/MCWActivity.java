package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * Mobile cash withdrawal, opened from the menu. Its screens join the build in a later issue.
 */
public class MCWActivity extends IFSActivityController {
}
