package com.banking.components;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <B>Accepts an edit only if the resulting text holds between one and the given number of digits.</B>
 */
public final class DigitLengthFilter implements InputFilter
{
    Pattern pattern;

    /**
     * beforeDecimal is the largest digit count allowed and should be at least 1.
     */
    public DigitLengthFilter(int beforeDecimal)
    {
        pattern = Pattern.compile("^\\d{1," + beforeDecimal + "}");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // Build the text as it would look after the replacement
        CharSequence beforeReplacingPart = dest.subSequence(0, dstart);
        CharSequence afterReplacingPart = dest.subSequence(dend, dest.length());
        CharSequence newText = source.subSequence(start, end);

        String finalNewString = TextUtils.concat(beforeReplacingPart, newText, afterReplacingPart).toString();

        // Non-digit characters are stripped before counting, so they do not use up the limit.
        String validString = finalNewString.replaceAll("[^0-9]", "");

        Matcher matcher = pattern.matcher(validString);

        // Returning "" rejects the edit and returning null keeps it. An edit that would leave no
        // digits at all is rejected.
        if (!matcher.matches()) return "";

        return null;
    }
}
