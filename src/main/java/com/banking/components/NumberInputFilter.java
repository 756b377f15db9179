package com.banking.components;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a field hold only a whole number from 1 to 99, such as a count of transfers.
 */
public class NumberInputFilter implements InputFilter {

    private static final long MIN = 1L;
    private static final long MAX = 99L;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString();
        if (result.isEmpty()) {
            return null;
        }
        if (!result.matches("\\d{1,2}")) {
            return "";
        }
        long value = Long.parseLong(result);
        return value >= MIN && value <= MAX ? null : "";
    }
}
