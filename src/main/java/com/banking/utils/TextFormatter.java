package com.banking.utils;

/**
 * Amounts as the screens show them.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /** A balance with the currency symbol and two decimals, e.g. "$1,234.50". */
    public static String formatBalance(String balance) {
        return AppUtils.formatCurrency(balance);
    }

    public static String formatCurrency(String amount) {
        return AppUtils.formatCurrency(amount);
    }
}
