package com.banking.utils;

import com.banking.R;

/**
 * Switches of features that are exposed step by step.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    public static boolean isBillPayEnabled() {
        return AppUtils.getBoolean2(R.bool.bill_pay_enabled);
    }

    /** Bill pay is switched on and the user's bill pay is not shut off. */
    public static boolean isBillPayAvailable() {
        return isBillPayEnabled() && !AppUtils.isBillPayShutOff();
    }
}
