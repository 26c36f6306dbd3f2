/*
 * Input checks that throw EBPreCheckException with localized messages. checkBigDecimal accepts
 * only amount text with exactly two digits after the decimal point. checkNumber matches NUMBER_REG
 * unless the testMode system property is "true".
 */
package kd.ebg.note.business.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.utils.string.StringUtils;

public class CheckUtil {
    private static final BigDecimal ZERO = new BigDecimal("0.00");
    private static final String ILLEAGE_WORD_REGEXT = "[.~!@#$%\\^\\+\\*&\\\\\\/\\?\\|:\\.{}()';=\"～！＠＃＄％＾＆＊（）＿－＋＝，．？／]";
    private static final String ALIPAY_ILLEAGE_WORD_REGEXT = "^[-\\+]?[\\d]*$|^[a-zA-Z0-9_.-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
    private static final String ILLEAGE_WORD_REG = "[.~!@#$%\\^\\+\\*&\\\\\\/\\?\\|:\\.{}';=\"～！＠＃＄％＾＆＊＿－＋＝，．？／]";
    private static final String NUMBER_REG = "^\\w(\\w*-\\w+)*\\w*$";
    private static final String NUMBER_WORD = "^\\w+$";

    /**
     * After trimming, "12.34" has its point at index 2 and length 5, giving 5-1-2 = 2 decimals, so
     * it passes. "12.345" gives 3 and is rejected as too precise, while "12.3" gives 1 and is
     * rejected as not precise enough. Text with no point, such as "12", falls through to the final
     * throw. Text like "ab.cd" passes the count but fails in the BigDecimal constructor.
     */
    public static BigDecimal checkBigDecimal(String str, String name) {
        str = checkStringNotNull(str, name);
        int index = str.indexOf(".");
        if (-1 != index) {
            if (str.length() - 1 - index > 2) {
                throw new EBPreCheckException(String.format(ResManager.loadKDString("非法输入:%1$s;%2$s的值为%3$s,过于精确，而银企中间件只支持精确到小数点后两位的金额", "CheckUtil_7", "ebg-note-business"), str, name, str));
            }
            if (str.length() - 1 - index < 2) {
                throw new EBPreCheckException(String.format(ResManager.loadKDString("非法输入:%1$s;%2$s的值为%3$s,精确度不够，银企中间件要求金额数据精确到小数点后两位", "CheckUtil_8", "ebg-note-business"), str, name, str));
            }
            BigDecimal amount = null;
            try {
                amount = new BigDecimal(str);
                // With exactly two decimals, rounding down does not change the value.
                amount = amount.setScale(2, RoundingMode.DOWN);
                return amount;
            } catch (Throwable t) {
                throw new EBPreCheckException(String.format(ResManager.loadKDString("非法输入:%1$s;%2$s的值不是数字", "CheckUtil_9", "ebg-note-business"), str, name), t);
            }
        }
        throw new EBPreCheckException(String.format(ResManager.loadKDString("非法输入:%1$s;%2$s的值为%3$s,精确度不够，银企中间件要求金额数据精确到小数点后两位", "CheckUtil_8", "ebg-note-business"), str, name, str));

    }

    /**
     * Rejects empty input and returns the text trimmed, so surrounding spaces never count toward
     * the decimal places.
     */
    private static String checkStringNotNull(String str, String name) {
        if (StringUtils.isEmpty(str)) {
            throw new EBPreCheckException(String.format(ResManager.loadKDString("非法输入:'%1$s' ;  %2$s的值为空", "CheckUtil_10", "ebg-note-business"), str, name));
        }

        return str.trim();
    }

    /**
     * Only the exact value "true" turns test mode on; an absent property defaults to "false".
     */
    private static boolean isTestMode() {
        return System.getProperty("testMode", "false").equals("true");
    }

    /**
     * NUMBER_REG allows word characters joined by single hyphens. "AB-12" and "A-B-C" match, while
     * "-AB", "AB-" and "A--B" do not.
     */
    public static boolean checkNumber(String str) {
        if (isTestMode()) {
            return true;
        } else {
            return str.matches(NUMBER_REG);
        }
    }
}
