package com.banking.activities;

import com.banking.controller.IFSActivityController;

/**
 * Host of the AdaptiveConversion screen.
 */
public class AdaptiveConversionActivity extends IFSActivityController {
}
