package com.banking.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.banking.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Service dates are "yyyy-MM-dd".
 */
public final class DateUtils {

    public static final long DAY_IN_MILLIS = 24L * 60 * 60 * 1000;
    private static final String SERVICE_PATTERN = "yyyy-MM-dd";

    private DateUtils() {
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Formats a date as a service date. */
    public static String formatDate(Date date) {
        return new SimpleDateFormat(SERVICE_PATTERN, Locale.US).format(date);
    }

    /** Re-formats a service date with the given pattern; "" when it can't be read. */
    public static String formatDate(String serviceDate, String pattern) {
        Date date = parseDate(serviceDate);
        return date == null ? "" : format(date, pattern);
    }

    /** Parses a service date; null when it can't be read. */
    public static Date parseDate(String serviceDate) {
        try {
            return serviceDate == null ? null : parseDate(serviceDate, SERVICE_PATTERN);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The date of text in the pattern, or null when it is none. */
    public static Date parse(String text, String pattern) {
        try {
            return parseDate(text, pattern);
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.US).parse(text);
    }

    /** Whole calendar days from first to second, counted without regard to their order. */
    public static int daysBetween(Date first, Date second) {
        return (int) Math.abs((startOfDay(second) - startOfDay(first)) / DAY_IN_MILLIS);
    }

    public static Date add(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, days);
        return cal.getTime();
    }

    /** The locale's best pattern for the given skeleton, such as "EEE, MMM d". */
    public static String getDatePattern(Context context, String skeleton) {
        return DateFormat.getBestDateTimePattern(context.getResources().getConfiguration().locale, skeleton);
    }

    /** "Today" for a date of today, else the given text. */
    public static String formatDateDisplay(Date date, String text) {
        return daysBetween(date, new Date()) == 0 ? AppUtils.resolveStringId(R.string.today) : text;
    }

    private static long startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() + cal.get(Calendar.DST_OFFSET);
    }
}
