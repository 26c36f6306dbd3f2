// Replacement for the gateway framework (kd.ebg.egf): small string helpers (blank checks, trim, split on a char, padding).
package kd.ebg.egf.common.utils.string;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class StrUtil {

    private StrUtil() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static String trim(CharSequence s) {
        return s == null ? null : s.toString().trim();
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return Objects.equals(a == null ? null : a.toString(), b == null ? null : b.toString());
    }

    /** Every part between separators, empty ones included; null gives an empty list. */
    public static List<String> split(CharSequence s, char separator) {
        List<String> parts = new ArrayList<>();
        if (s == null) {
            return parts;
        }
        String str = s.toString();
        int start = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == separator) {
                parts.add(str.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(str.substring(start));
        return parts;
    }

    /** The text followed by padChar up to the given length; longer text is left as it is. */
    public static String padEnd(CharSequence s, int length, char padChar) {
        StringBuilder sb = new StringBuilder(s == null ? "" : s);
        while (sb.length() < length) {
            sb.append(padChar);
        }
        return sb.toString();
    }
}
