/*
 * Filters each edit by keeping only the digit characters of the inserted text.
 */
package com.banking.components.actionview;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only digits be typed.
 */
public class NumericInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder digits = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (Character.isDigit(source.charAt(i))) {
                digits.append(source.charAt(i));
            }
        }
        // Null accepts the edit as typed; otherwise the digits alone are inserted, so pasting
        // "12-34" gives "1234".
        return digits.length() == end - start ? null : digits;
    }
}
