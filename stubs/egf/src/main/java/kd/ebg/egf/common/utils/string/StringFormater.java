// Replacement for the gateway framework (kd.ebg.egf): pads or cuts a value to a fixed width in bytes of a charset, for fixed-width message heads.
package kd.ebg.egf.common.utils.string;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class StringFormater {

    /**
     * The value (null as "") made exactly len bytes long in the charset: padded with pad on the left
     * when padLeft (numbers, e.g. "345" to "0000000345"), else on the right (text); a longer value is
     * cut to its first len bytes.
     */
    public static String formatLen(String value, int len, boolean padLeft, char pad, String charset)
            throws UnsupportedEncodingException {
        byte[] bytes = (value == null ? "" : value).getBytes(charset);
        if (bytes.length >= len) {
            return new String(Arrays.copyOf(bytes, len), charset);
        }
        char[] fill = new char[len - bytes.length];
        Arrays.fill(fill, pad);
        String padding = new String(fill);
        String text = new String(bytes, charset);
        return padLeft ? padding + text : text + padding;
    }
}
