package com.banking.utils;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Amounts as the screens show them, and back.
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

    /** An amount such as "1234.5" as "$1,234.50"; text that is no number stays as it is. */
    public static String formatAmount(String amount) {
        return AppUtils.formatCurrency(amount);
    }

    /** An amount with two decimals and no symbol or grouping, e.g. "45.0" as "45.00". */
    public static String formatDecimal(String amount) {
        return String.format(Locale.US, "%.2f", new BigDecimal(amount.trim()));
    }

    /** The number in an amount as shown, e.g. "$1,234.50" as 1234.5; throws when there is none. */
    public static float parseAmount(String amount) {
        return Float.parseFloat(amount.replace(AppUtils.getCurrencySymbol(), "").replace(",", "").trim());
    }
}
