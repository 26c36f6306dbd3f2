// Stand-in for the host platform (kd.bos): Base64 decoding, handed on to java.util.Base64 (line breaks are ignored).
package kd.bos.ksql.util;

public class Base64 {

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
