package org.dates.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A day, as the alerts service writes its dates (MM/dd/yyyy) in a time zone.
 */
public final class DateStamp {
    private static final String PATTERN = "MM/dd/yyyy";
    private final long time;

    /** Now. */
    public DateStamp() {
        this(System.currentTimeMillis());
    }

    private DateStamp(long time) {
        this.time = time;
    }

    /** The day the text names in that zone, or null when the text is no such date. */
    public static DateStamp parse(String text, TimeZone zone) {
        if (text == null) {
            return null;
        }
        try {
            return new DateStamp(formatter(zone).parse(text.trim()).getTime());
        } catch (ParseException e) {
            return null;
        }
    }

    public String format(TimeZone zone) {
        return formatter(zone).format(new Date(time));
    }

    private static SimpleDateFormat formatter(TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        format.setLenient(false);
        format.setTimeZone(zone != null ? zone : TimeZone.getDefault());
        return format;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DateStamp && ((DateStamp) o).time == time;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(time);
    }
}
