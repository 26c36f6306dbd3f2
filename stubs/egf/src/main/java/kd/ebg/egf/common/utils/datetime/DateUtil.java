// Replacement for the gateway framework (kd.ebg.egf): formats a java.util.Date as the banks' plain date.
package kd.ebg.egf.common.utils.datetime;

import java.util.Date;

public class DateUtil {

    /** The day as "yyyyMMdd". */
    public static String formatDate(Date date) {
        return DateTimeUtils.format(date, "yyyyMMdd");
    }

    /** The date in the given pattern, e.g. "yyyy-MM-dd". */
    public static String formatDate(Date date, String pattern) {
        return DateTimeUtils.format(date, pattern);
    }

    /** The day as "yyyyMMdd". */
    public static String formatTime4yyyyMMdd(Date date) {
        return DateTimeUtils.format(date, "yyyyMMdd");
    }

    /** The date and time as "yyyyMMddHHmmss", as a message time stamp. */
    public static String formatDateTime(Date date) {
        return DateTimeUtils.format(date, "yyyyMMddHHmmss");
    }

    /** The time of day as "HHmmss". */
    public static String formatTime(Date date) {
        return DateTimeUtils.format(date, "HHmmss");
    }

    /** A "yyyyMMdd" day as a Date (start of that day). */
    public static Date String2Date(String text) {
        try {
            return DateTimeUtils.parseDate(text, "yyyyMMdd");
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("Not a yyyyMMdd date: " + text, e);
        }
    }

    /** The date the given number of days before. */
    public static Date preDay(Date date, int days) {
        return new Date(date.toInstant().minus(java.time.Duration.ofDays(days)).toEpochMilli());
    }
}
