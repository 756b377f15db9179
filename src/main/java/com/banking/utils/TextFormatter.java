package com.banking.utils;

/**
 * Formats amounts for display.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /** The amount in the app's currency format, e.g. "$25.00". */
    public static String formatAmount(String amount) {
        return AppUtils.formatCurrency(amount);
    }
}
