package kd.ebg.note.common.framework.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

/**
 * Helpers for reading bank answers.
 */
public class ParserUtils {

    /**
     * The trimmed text of the named child; throws a service exception when the parent or the child
     * is missing. An empty child gives "".
     */
    public static String checkUnNullableElement(Element parent, String name) {
        // A null parent is treated the same as a missing child.
        Element child = parent == null ? null : parent.getChild(name);
        if (child == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回报文缺少节点:%s",
                    "ParserUtils_0", "ebg-note-common"), name));
        }
        return child.getTextTrim();
    }

    /**
     * Cents to yuan, e.g. "12345" gives 123.45.
     */
    public static BigDecimal convertCentStr2Yuan(String cent) {
        // Null input throws NullPointerException and non-numeric text throws
        // NumberFormatException. "5" gives 0.05 and "-100" gives -1.00.
        return new BigDecimal(cent.trim()).movePointLeft(2);
    }

    /**
     * Yuan to whole cents, rounded half up, e.g. "1234.56" gives "123456".
     */
    public static String convertYuan2CentStr(String yuan) {
        // Null input or non-numeric text throws, as in convertCentStr2Yuan.
        return convertYuan2CentStr(new BigDecimal(yuan.trim()));
    }

    public static String convertYuan2CentStr(BigDecimal yuan) {
        // Rounds after shifting, e.g. 1.005 gives 100.5 and then "101", and -1.005 gives "-101".
        // toPlainString never gives exponent form.
        return yuan.movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }
}
