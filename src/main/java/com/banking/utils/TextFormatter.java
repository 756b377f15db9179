package com.banking.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amounts between the service's plain form ("1250.00") and the display form ("$1,250.00").
 */
public final class TextFormatter {
    private TextFormatter() {
    }

    /** The display form of a plain amount. */
    public static String toDisplayText(String amount) {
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
