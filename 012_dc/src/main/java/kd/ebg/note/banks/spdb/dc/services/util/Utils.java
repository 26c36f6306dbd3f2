/*
 * Static helpers for the signing code: the byte length of text in a given charset, used for
 * Content-Length; date formatting; and fixed-width padding or truncation, which fixed builds on
 * loopAppend.
 */
package kd.ebg.note.banks.spdb.dc.services.util;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class Utils {
    public Utils() {
    }

    /**
     * Counts the bytes rather than the characters. For example, "签名" is 2 characters but 6 bytes
     * in UTF-8, and "ab" is 2 in either count. An unknown charset name becomes a service exception
     * that names the charset.
     */
    public static int getLength4DataWithEncoding(String msg, String encoding) {
        try {
            byte[] bytes = msg.getBytes(encoding);
            return bytes.length;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("获得签名数据长度异常,请检查是否支持字符集%s", "Utils_6", "ebg-note-banks-spdb-dc"), encoding), e);
        }
    }

    public static String formatDate4Persion(Date date) {
        // A null date gives an empty string. A new formatter is made on each call because
        // SimpleDateFormat keeps mutable state and is not meant to be shared between threads.
        return null == date ? "" : (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(date);
    }

    public static String fixedLength(String src, String pad, int length) {
        return fixed(src, pad, length, true);
    }

    /**
     * Length is measured in chars. Text longer than the target is cut to the target, for example
     * fixed("abcdef","0",3,true) gives "abc". Shorter text is padded on the right when isLeftAlign
     * is true and on the left otherwise, for example fixed("12","0",5,false) gives "00012".
     */
    public static String fixed(String src, String pad, int length, boolean isLeftAlign) {
        if (null == src) {
            throw new RuntimeException(String.format(ResManager.loadKDString("源字符串%s不能为null", "Utils_7", "ebg-note-banks-spdb-dc"), src));
        } else if (null == pad) {
            throw new RuntimeException(String.format(ResManager.loadKDString("填充字符%s不能为null", "Utils_8", "ebg-note-banks-spdb-dc"), pad));
        } else if (length < 0) {
            throw new RuntimeException(String.format(ResManager.loadKDString("长度%s不能小于零", "Utils_9", "ebg-note-banks-spdb-dc"), length));
        } else {
            int srcLength = src.length();
            if (srcLength == length) {
                return src;
            } else if (srcLength > length) {
                return src.substring(0, length);
            } else {
                // The whole pad string is repeated once for each missing character, so the result
                // is exactly the target length only when pad is one character long.
                // fixed("a","xy",3,true) gives "axyxy", and an empty pad leaves src unchanged.
                String appended = loopAppend(pad, length - srcLength);
                StringBuilder buffer = new StringBuilder();
                if (isLeftAlign) {
                    buffer.append(src).append(appended);
                } else {
                    buffer.append(appended).append(src);
                }

                return buffer.toString();
            }
        }
    }

    /**
     * 将给定的字符串循环累加指定的次数，并返回累加的结果。
     * 对字符串重复操作，而生成新的字符串
     * @param append 要累积的字符串
     * @param count 要累积的次数
     * @return 累积的结果
     */
    private static String loopAppend(String append, int count) {
        StringBuilder buffer = new StringBuilder();
        for(int i = 0; i < count; ++i) {
            buffer.append(append);
        }
        return buffer.toString();
    }

}
