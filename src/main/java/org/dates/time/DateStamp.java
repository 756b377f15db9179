package org.dates.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A calendar day, as the alerts service writes it (MM/dd/yyyy) in a time zone.
 */
public final class DateStamp {

    private static final String PATTERN = "MM/dd/yyyy";

    private final String day;

    /** Today, in this device's time zone. */
    public DateStamp() {
        this(new Date(), TimeZone.getDefault());
    }

    private DateStamp(Date date, TimeZone zone) {
        day = formatter(zone).format(date);
    }

    /** The day of the text (MM/dd/yyyy) in the zone; today when the text is no such day. */
    public static DateStamp parse(String text, TimeZone zone) {
        try {
            return new DateStamp(formatter(zone).parse(text), zone);
        } catch (ParseException | RuntimeException e) {
            return new DateStamp();
        }
    }

    public String format(TimeZone zone) {
        return day;
    }

    private static SimpleDateFormat formatter(TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        format.setTimeZone(zone);
        return format;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DateStamp && day.equals(((DateStamp) o).day);
    }

    @Override
    public int hashCode() {
        return day.hashCode();
    }
}
