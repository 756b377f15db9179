package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * Opened from the menu's deposit entry on devices without a camera, where a check cannot be
 * photographed.
 */
public class RDCNoCameraActivity extends IFSActivityController {
}
