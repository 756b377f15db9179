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

    /** A shown amount as plain digits, e.g. "$1,234.50" gives "1234.50"; throws when it is no amount. */
    public static String unformatAmount(String amount) {
        return new java.math.BigDecimal(amount.replace(AppUtils.getCurrencySymbol(), "").replace(",", "").trim())
                .setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatCurrency(String amount) {
        return AppUtils.formatCurrency(amount);
    }
}
