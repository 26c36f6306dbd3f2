// Replacement for the gateway framework (kd.ebg.egf): serial numbers made of the time and a counter; each call gives a new one.
package kd.ebg.egf.common.framework.frame;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class Sequence {

    private static final Map<String, Long> LAST = new HashMap<>();

    protected Sequence() {
    }

    /** 19 digits: yyyyMMddHHmmss and a 5-digit counter. */
    public static String genSequence() {
        return next("yyyyMMddHHmmss", 5, 19);
    }

    /** 18 digits: yyMMddHHmmss and a 6-digit counter. */
    public static String gen18Sequence() {
        return next("yyMMddHHmmss", 6, 18);
    }

    /** 16 digits: yyMMddHHmmss and a 4-digit counter. */
    public static String gen16Sequence() {
        return next("yyMMddHHmmss", 4, 16);
    }

    /** A 16-digit number, as gen16Sequence. */
    public static Long gen16NumSequence() {
        return Long.valueOf(gen16Sequence());
    }

    /** 14 digits: yyMMddHHmmss and a 2-digit counter. */
    public static String gen14Sequence() {
        return next("yyMMddHHmmss", 2, 14);
    }

    /** 8 digits: HHmmss and a 2-digit counter. */
    public static String gen8Sequence() {
        return next("HHmmss", 2, 8);
    }

    /**
     * The time in the pattern followed by counterDigits zeros, or the last number of this kind plus
     * one when that is larger; so numbers never repeat, even past the counter's room.
     */
    private static synchronized String next(String pattern, int counterDigits, int length) {
        long base = Long.parseLong(LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern)));
        for (int i = 0; i < counterDigits; i++) {
            base *= 10;
        }
        String key = pattern + counterDigits;
        Long last = LAST.get(key);
        long value = last != null && last >= base ? last + 1 : base;
        LAST.put(key, value);
        String s = Long.toString(value);
        if (s.length() > length) {
            s = s.substring(s.length() - length);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }
}
