// Replacement for the gateway framework (kd.ebg.egf): formats and parses java.util.Date and compares dates by calendar day.
package kd.ebg.egf.common.utils.datetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {

    /** e.g. format(date, "yyyyMMdd"); null for a null date. */
    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** As "yyyy-MM-dd HH:mm:ss". */
    public static String format(Date date) {
        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    /** The day as "yyyyMMdd" in the given zone. */
    public static String formatDate(Date date, TimeZone zone) {
        return format(date, "yyyyMMdd", zone);
    }

    /** The time as "HHmmss" in the given zone. */
    public static String formatTime(Date date, TimeZone zone) {
        return format(date, "HHmmss", zone);
    }

    private static String format(Date date, String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(zone);
        return format.format(date);
    }

    /** e.g. parseDate("2024-05-10", "yyyy-MM-dd"). */
    public static Date parseDate(String text, String pattern) throws ParseException {
        if (text == null) {
            throw new ParseException("No date to read as " + pattern, 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(text);
    }

    /** Whether date's day comes after other's day (same day: false). */
    public static boolean dayAfter(Date date, Date other) {
        return day(date).isAfter(day(other));
    }

    /** Whether date's day comes before other's day (same day: false). */
    public static boolean dayBefore(Date date, Date other) {
        return day(date).isBefore(day(other));
    }

    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
