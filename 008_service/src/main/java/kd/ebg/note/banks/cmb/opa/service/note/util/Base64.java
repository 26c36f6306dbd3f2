package kd.ebg.note.banks.cmb.opa.service.note.util;

/**
 * Base64 for keys, signatures and cipher text; decoding skips line breaks, as in uploaded key files.
 */
public class Base64 {

    public static String encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String text) {
        // The MIME decoder ignores line breaks and other characters outside the alphabet. encode
        // emits a single line.
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
