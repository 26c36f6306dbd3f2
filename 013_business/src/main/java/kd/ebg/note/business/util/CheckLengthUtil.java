/*
 * Throws a pre-check exception when a string is longer than the limit. Strings that
 * StringUtils.isEmpty accepts are skipped, and a length equal to the limit passes while one
 * character more fails.
 */
package kd.ebg.note.business.util;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class CheckLengthUtil {
    public static void checkLength(String str, String name, int length) {
        if (!StringUtils.isEmpty(str) && str.length() > length) {
            throw EBExceiptionUtil.preCheckException(name + " length great :" + length);
        }
    }
}
