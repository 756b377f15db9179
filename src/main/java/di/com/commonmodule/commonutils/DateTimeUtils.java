/*
 * Static helpers that turn Date values and date strings into text for display or for a server, and
 * back into Date or Calendar values. Every method builds its own SimpleDateFormat per call, so no
 * formatter instance is shared between calls or threads. Several string helpers read a leading
 * yyyy-MM-dd value and then pass the Date through getFormattedDate or getCHFormattedDate, which
 * may rewrite the formatted text. Parse failures are handled per method: some return an empty
 * string, convertDate returns null, and parseISO8601 throws ParseException, which getDateObject
 * catches before trying two fallbacks.
 */
package di.com.commonmodule.commonutils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility class that centralizes all the date time related utils.
 */
public final class DateTimeUtils {

   
    /**
     * SimpleDateFormat patterns: lowercase hh is the 12-hour clock, HH the 24-hour clock, and aa
     * the AM/PM marker, so display patterns built with hh need aa to be unambiguous.
     */
    public static final String TIME_FORMAT_HH_MM_SS_SSS = "hh:mm:ss.SSS";
    public static final String DATE_FORMAT_MM_DD = "MM/dd";
    public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String DATE_FORMAT_MM_DD_YY = "MM/dd/yy";
    public static final String DATE_FORMAT_MMMM_DD = "MMM d";
    public static final String DATE_FORMAT_MMM_d_E = "MMM d - E";
    public static final String DATE_FORMAT_MM_DD_YYYY = "MM-dd-yyyy";
    public static final String DATE_FORMAT_MM_DD_YY_hh_mmaa = "MM/dd/yy hh:mmaa";
    public static final String DATE_FORMAT_MMMM_d_EEEE = "MMMM d - EEEE";
    public static final String DATE_FORMAT_hh_mmaa = "hh:mmaa";
    /**
     * The z letter formats and parses a general time-zone name or offset after the 24-hour time.
     */
    public static final String UTC_DATE_FORMAT_WITH_TIME = "yyyy-MM-dd'T'HH:mm:ssz";
    public static final String UTC_DATE_FORMAT_WITHOUT_TIME = DATE_FORMAT_YYYY_MM_DD;
    public static final String UTC_DATE_FORMAT_EEE_MMM_YY = "EEE, MMM dd";

    public static final String UTC_DATE_FORMAT_MONTH_MMMM = "MMMM";
    public static final String UTC_DATE_FORMAT_MONTH_MMM = "MMM";

    /**
     * Private constructor, so the class is only used through its static members.
     */
    private DateTimeUtils() {
        //empty
    }



    public static String dateDisplayFormat(Date date) {
        // Locale.US keeps digits and separators fixed whatever the device locale is.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_MM_DD_YY, Locale.US);
        return dateFormat.format(date);
    }


    public static String dateTimeDisplayFormat(Date date) {
        // The minutes run straight into the marker, giving output such as 03:07PM with no space.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_MM_DD_YY_hh_mmaa, Locale.US);
        return dateFormat.format(date);
    }

    public static String dateDisplayFormat(String utcDate) {
        return dateDisplayFormat(utcDate, DATE_FORMAT_MM_DD_YY);
    }

    public static String dateDisplayFormat(String utcDate, String targetFormat) {
        String outputDate = "";
        // Only the leading yyyy-MM-dd part is read, because parse(String) stops once the pattern
        // is matched, so a value with a time suffix still parses to midnight of that day.
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_YYYY_MM_DD, Locale.US);
        try {
            Date date = dateFormat.parse(utcDate);
            outputDate = getFormattedDate(date, targetFormat);
        } catch (ParseException pe) {
            // don't log
        }
        // An empty string is returned when the input cannot be parsed.
        return outputDate;
    }

    /**
     * Parses a leading yyyy-MM-dd value and returns null instead of throwing; the second catch
     * also absorbs runtime exceptions thrown by parse.
     */
    public static Date convertDate(String utcDate) {
        Date date = null;
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_YYYY_MM_DD, Locale.US);
        try {
            date = dateFormat.parse(utcDate);
        } catch (ParseException pe) {
            // unparsable input yields null
        } catch (Exception e) {
            // unparsable input yields null
        }
        return date;

    }

    public static Date convertDate(String dateString, String format) {
        Date date = null;
        // Unlike the one-argument overload, this uses the device's default locale, so month and
        // day names in the pattern must match that locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        try {
            date = dateFormat.parse(dateString);
        } catch (Exception e) {
            CommonUtil.log("DateTimeUtils", "failed to convert date " + e.getMessage());
        }
        return date;
    }


    /**
     * Four-digit year form of the two-digit dateDisplayFormat(Date).
     */
    public static String dateDisplayFormatYYYY(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        return dateFormat.format(date);
    }

    /**
     * Parses a leading yyyy-MM-dd value and shows it as a short month and padded day, so month 03
     * and day 05 give Mar 05; an unparsable input gives an empty string.
     */
    public static String datePRDisplayFormat(String utcDate) {
        String outputDate;
        Date date = convertDate(utcDate);

        // Display date format
        SimpleDateFormat displayDateFormat = new SimpleDateFormat("MMM dd", Locale.US);


        if (null == date) {
            outputDate = "";

        } else {
            outputDate = displayDateFormat.format(date);
            // The text built from Locale.US can be replaced by getCHFormattedDate.
            outputDate = getCHFormattedDate(date, outputDate);
        }

        return outputDate;

    }

    /**
     * Round trip: the string is first turned into MM/dd/yy text, which the legacy Date(String)
     * constructor parses back before it is formatted with a four-digit year.
     */
    public static String dateDisplayFormatYYYY(String date) {
        // When the input cannot be parsed, dateDisplayFormat returns an empty string, and
        // Date(String) throws IllegalArgumentException on it.
        Date newDate = new Date(dateDisplayFormat(date));
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        return dateFormat.format(newDate);
    }

    public static String dateServerFormat(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_YYYY_MM_DD, Locale.US);
        return dateFormat.format(date);
    }


    public static String getCurrentDate(String format) {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        // Uses the default locale, then swaps every dash for a slash, so a yyyy-MM-dd pattern
        // produces slash-separated output.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date).replace("-", "/");
    }

    /**
     * Reads a time-only string such as 10:30:00.250-05:00 and returns a local Calendar for today's
     * date at that moment, once the offset is applied.
     */
    public static Calendar convertUTCToCalenderDate(String dateToParse) {
        String timezone = "z";
        // The first marker found picks the split token. A dash outranks plus and Z, so the input
        // must not carry a date part with dashes.
        if (dateToParse.contains("-")) {
            timezone = "-";
        } else if (dateToParse.contains("+")) {
            // The plus sign is escaped because split takes a regular expression.
            timezone = "\\+";
        } else if (dateToParse.contains("Z")) {
            timezone = "Z";
        }

        // timeArray[0] holds hh:mm:ss[.SSS] and timeArray[1] holds the hh:mm offset when there is
        // one.
        String[] timeArray = dateToParse.split(timezone);

            /* Create Calender object with GMT Time Zone */
        Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            /* split the time by colon */
        String[] time = timeArray[0].split(":");
            /* set hours, minutes, seconds and milliseconds to Calender */
            /* set Current time hours */
        gmtCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
            /* set Current time minute */
        gmtCalendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        // Milliseconds are set only when present. Otherwise the calendar keeps the current
        // millisecond.
        if (time[2].contains(".")) {
                /* split the second by . */
            String[] sec = time[2].split("\\.");
                /* set Current time second */
            gmtCalendar.set(Calendar.SECOND, Integer.parseInt(sec[0]));
                /* set Current time milisecond */
            gmtCalendar.set(Calendar.MILLISECOND, Integer.parseInt(sec[1]));
        } else {
                /* set Current time second */
            gmtCalendar.set(Calendar.SECOND, Integer.parseInt(time[2]));
        }
            /* Get GMT time as Date */
        Date date = gmtCalendar.getTime();
        // A Z suffix, or no marker, means the time is already GMT. The test ignores case, so Z and
        // z both skip the offset step.
        if (!timezone.equalsIgnoreCase("z")) {
                /* if TimeZone is not equal to "z" then it have hh:mm as offset value */
                /* split the offset time */
            String[] offsetTime = timeArray[1].split(":");
            int offsethh = Integer.parseInt(offsetTime[0]);
            int offsetmm = Integer.parseInt(offsetTime[1]);
            // Example: 10:30:00-05:00 adds (5*60+0)*60*1000 = 18,000,000 ms, giving 15:30 GMT.
            if (timezone.equalsIgnoreCase("-")) {
                    /* if timezone is "-" then add the offset to the gmt time */
                date.setTime(gmtCalendar.getTime().getTime() + (((offsethh * 60) + offsetmm) * 60 * 1000));
            } else {
                    /* if timezone is "+" then subtract the offset from the gmt time */
                date.setTime(gmtCalendar.getTime().getTime() - (((offsethh * 60) + offsetmm) * 60 * 1000));
            }
        }
        gmtCalendar.setTime(date);
            /* create the calender date with this gmt time */
        final Calendar calendar = Calendar.getInstance();
        // Reading the fields through a default-zone Calendar turns the GMT moment into local
        // wall-clock time.
        calendar.setTime(date);
            /* apply the time of day to today's date */
        final Calendar today = Calendar.getInstance();
            /* set the calculated time to calender */
        today.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        today.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        today.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        today.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
        // Only the time of day is copied, so the date is always today's date in the default zone.
        return today;
    }


    /**
     * Parses an ISO 8601 date by rewriting its zone suffix as a GMT offset.
     *
     * @throws java.text.ParseException
     */
    @Deprecated
    public static Date parseISO8601(String utcDate, String inputFormat) throws ParseException {

        // Uses the default locale. The pattern must expect a GMT-style zone where the suffix is
        // rewritten.
        SimpleDateFormat df = new SimpleDateFormat(inputFormat);


        // Rewrite the zone suffix as a GMT offset
        if (utcDate.endsWith("Z")) {
            // A trailing Z becomes GMT-00:00, which a z pattern letter can read.
            utcDate = utcDate.substring(0, utcDate.length() - 1) + "GMT-00:00";
        } else {
            // Anything else must end with a six-character offset such as +05:30, which becomes
            // GMT+05:30. An input shorter than six characters makes substring throw
            // StringIndexOutOfBoundsException, not ParseException.
            int inset = 6;

            String s0 = utcDate.substring(0, utcDate.length() - inset);
            String s1 = utcDate.substring(utcDate.length() - inset, utcDate.length());

            utcDate = s0 + "GMT" + s1;
        }


        return df.parse(utcDate);

    }

    /**
     * Formats with Locale.US, then passes the text to getCHFormattedDate, which may replace it.
     */
    public static String getFormattedDate(Date date, String format) {

        SimpleDateFormat df = new SimpleDateFormat(format, Locale.US);

        String formattedDate = df.format(date);

        formattedDate = getCHFormattedDate(date, formattedDate);

        return formattedDate;
    }


    /**
     * Same as getFormattedDate but returns the Locale.US text without the getCHFormattedDate step.
     */
    public static String getFormattedDateSkipLocale(Date date, String format) {

        SimpleDateFormat df = new SimpleDateFormat(format, Locale.US);

        return df.format(date);

    }


    public static String getCalendarMonth(int mnth, String format) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // A negative mnth moves back in time, so -1 with pattern MMMM names the previous month.
        // Calendar handles the year rollover.
        calendar.add(Calendar.MONTH, mnth);

        return getFormattedDate(calendar.getTime(), format);

    }




    /**
     * Counts calendar-month boundaries and ignores the day: from a November to the following March
     * gives (1)*12 + (2-10) = 4. The result is negative when minuend is earlier.
     */
    public static int monthsBetween(Date minuend, Date subtrahend) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(minuend);

        int minuendMonth = cal.get(Calendar.MONTH);
        int minuendYear = cal.get(Calendar.YEAR);

        cal.setTime(subtrahend);

        int subtrahendMonth = cal.get(Calendar.MONTH);
        int subtrahendYear = cal.get(Calendar.YEAR);


        return (minuendYear - subtrahendYear) * 12 + (minuendMonth - subtrahendMonth);
    }





    public static String checkImageDateFormat(Date date) {
        // Display date format
        SimpleDateFormat displayDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        return displayDateFormat.format(date);
    }

    /**
     * Tries three parses in order. A leading yyyy-MM-dd becomes MMM dd text; if that fails, Date's
     * legacy parser is tried on the string with dashes replaced by slashes; if that also fails,
     * the first ten characters are returned as they are.
     */
    public static String getDateObject(String str_date) {
        String strDate = "";

        try {
            // Because the pattern holds no zone letter, only the leading date is read after the
            // suffix rewrite.
            Date date = DateTimeUtils.parseISO8601(str_date, DATE_FORMAT_YYYY_MM_DD);
            strDate = DateTimeUtils.getDateMMM_DD(date);
        } catch (ParseException e) {
            // fall back to the legacy Date parser, then to the raw first ten characters
            try {
                Date date = new Date(str_date.replace("-", "/"));
                strDate = DateTimeUtils.getDateMMM_DD(date);

            } catch (Exception e1) {
                strDate = str_date;
                // A string shorter than ten characters throws StringIndexOutOfBoundsException
                // here, and nothing catches it.
                strDate = strDate.substring(0, 10);
            }
        }

        return strDate;
    }

    public static String getDateMMM_DD(Date date) throws ParseException {
        // Two-digit day (Mar 05), unlike getDateMMM_D, which gives Mar 5.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd", Locale.US);
        return getCHFormattedDate(date, formatter.format(date));
    }

    public static String getDateMMM_D(Date date) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d", Locale.US);
        return getCHFormattedDate(date, formatter.format(date));
    }

    /**
     * Returns outputDate as it is unless the locale string starts with zh. In that case it uses
     * the LONG date format for the locale instead, minus its first five characters.
     */
    private static String getCHFormattedDate(Date date, String outputDate) {
        Locale locale = Locale.US;
        String localeStr = locale.toString();
        if (localeStr.toLowerCase().startsWith("zh")) {
            DateFormat form = SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, locale);
            outputDate = form.format(date).substring(5);
        }
        return outputDate;
    }

}
