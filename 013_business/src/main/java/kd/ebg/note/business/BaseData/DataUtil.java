/*
 * Maps a fixed set of placeholder names to freshly generated values: today's date, the current
 * date-time or time in one of three patterns, or a value from one of two Sequence generators. Any
 * other name, null included, yields an empty string.
 */
package kd.ebg.note.business.BaseData;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import kd.ebg.egf.common.framework.frame.Sequence;

public class DataUtil {

    public static String getValue(String paramName) {
        if ("util_yyyyMMdd".equals(paramName)) {
             return LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        }else if ("util_yyyy-MM-dd HH:mm:ss".equals(paramName)) {
            return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        }else if ("util_16sequence".equals(paramName)) {
            // Concatenating with an empty string turns the generator's result into a String.
            return Sequence.gen16NumSequence()+"";
        }else if ("util_16sequencemax".equals(paramName)) {
            return Sequence.gen16Sequence();
        }else if ("util_HHmmss".equals(paramName)){
            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
            return  sdf.format(now);
        }
        return "";
    }
}
