package com.banking.utils;

import com.banking.R;

/**
 * What the transfer screens show.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static boolean isEditRecurringTransferEnabled() {
        return AppUtils.getBoolean2(R.bool.edit_recurring_transfer_enabled);
    }
}
