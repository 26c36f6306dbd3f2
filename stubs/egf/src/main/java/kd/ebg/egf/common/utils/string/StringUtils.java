// Replacement for the gateway framework (kd.ebg.egf): string helpers the bank plug-ins use (empty checks, literal split keeping empty fields, bytes to text).
package kd.ebg.egf.common.utils.string;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

public final class StringUtils {

    private StringUtils() {
    }

    /** Null, or a value whose text is empty. */
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Splits on the separator taken literally; every field is kept, empty ones too. Null gives null. */
    public static String[] split(String str, String separator) {
        if (str == null) {
            return null;
        }
        if (separator == null || separator.isEmpty()) {
            return new String[]{str};
        }
        List<String> parts = new java.util.ArrayList<>();
        int start = 0;
        int idx;
        while ((idx = str.indexOf(separator, start)) >= 0) {
            parts.add(str.substring(start, idx));
            start = idx + separator.length();
        }
        parts.add(str.substring(start));
        return parts.toArray(new String[0]);
    }

    public static String byteToString(byte[] bytes) {
        return byteToString(bytes, StandardCharsets.UTF_8);
    }

    public static String byteToString(byte[] bytes, Charset charset) {
        return bytes == null ? null : new String(bytes, charset);
    }
}
