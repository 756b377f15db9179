package com.banking.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amounts as the screens show them, and back.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /** A shown amount as plain digits, e.g. "$1,234.50" gives "1234.50"; throws when it is no amount. */
    public static String unformatAmount(String amount) {
        return new java.math.BigDecimal(amount.replace(AppUtils.getCurrencySymbol(), "").replace(",", "").trim())
                .setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /** An amount such as "1234.5" as "$1,234.50"; text that is no number stays as it is. */
    public static String formatAmount(String amount) {
        return AppUtils.formatCurrency(amount);
    }

    /** The plain form, two decimals, of an amount as a user or the display writes it. */
    public static String fromDisplayText(String text) {
        return new BigDecimal(stripAmount(text)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The display form of an amount given in either form. */
    public static String normalize(String amount) {
        return AppUtils.formatCurrency(fromDisplayText(amount));
    }

    /** The value of an amount given in either form; NumberFormatException when it has none. */
    public static float parseAmount(String amount) {
        return Float.parseFloat(stripAmount(amount));
    }

    private static String stripAmount(String text) {
        if (text == null) {
            throw new NumberFormatException("no amount");
        }
        return text.replaceAll("[^0-9.\\-]", "");
    }
}
