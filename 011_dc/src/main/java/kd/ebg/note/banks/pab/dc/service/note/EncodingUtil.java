/*
 * Converts between strings and bytes in a named charset. Any failure becomes the framework's
 * service exception, with a localized message that names the charset; an unknown charset name is
 * one such failure.
 */
package kd.ebg.note.banks.pab.dc.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class EncodingUtil {

    public static String decode(byte[] bytes, String encoding) {
        // This initial value is never returned: the conversion either succeeds or the catch
        // throws. A null argument lands there too.
        String string = "";
        try {
            string = new String(bytes, encoding);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString( "解码成%s字符集类型字节失败:", "EncodingUtil_0", "ebg-note-banks-pab-dc",new Object[0]), encoding), e);
        }
        return string;
    }

    public static byte[] encode(String string, String encoding) {
        byte[] bytes = new byte[0];
        try {
            bytes = string.getBytes(encoding);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("编码成%s字符集类型字节失败:", "EncodingUtil_1", "ebg-note-banks-pab-dc",new Object[0]), encoding), e);
        }
        return bytes;
    }
}
