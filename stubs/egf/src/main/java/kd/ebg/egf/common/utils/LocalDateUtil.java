// Replacement for the gateway framework (kd.ebg.egf): formats and reads a java.time.LocalDate.
package kd.ebg.egf.common.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class LocalDateUtil {

    /** As "yyyyMMdd"; null for a null date. */
    public static String formatDate(LocalDate date) {
        return formatDate(date, "yyyyMMdd");
    }

    /** The day of a date-time as "yyyyMMdd"; null for a null value. */
    public static String formatDate(LocalDateTime dateTime) {
        return dateTime == null ? null : formatDate(dateTime.toLocalDate());
    }

    /** A "yyyyMMdd" (or "yyyy-MM-dd") day as a LocalDate. */
    public static LocalDate parserDate(String text) {
        return LocalDate.parse(text.trim().replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** e.g. formatDate(date, "yyyy-MM-dd"); null for a null date. */
    public static String formatDate(LocalDate date, String pattern) {
        return date == null ? null : date.format(DateTimeFormatter.ofPattern(pattern));
    }
}
