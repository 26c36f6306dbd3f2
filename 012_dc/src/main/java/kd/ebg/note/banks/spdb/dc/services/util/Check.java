/*
 * Looks up required parts of a bank response and turns their absence into a service exception with
 * a localized message. The two index helpers share getIndex and differ only in the action label
 * they put into that message, while checkNoNullChildElement does the same for a missing child
 * element.
 */
package kd.ebg.note.banks.spdb.dc.services.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

public class Check {

    /**
     * Returns where node first occurs in signed; instead of returning -1 it throws, so callers can
     * use the result directly as an offset.
     */
    private static int getIndex(String dataType, String signed, String node) {
        int index = signed.indexOf(node);
        if (-1 == index) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%1$s 银行响应数据中没有包含%2$s节点", "Check_6", "ebg-note-banks-spdb-dc", new Object[0]), dataType, node));
        }
        return index;
    }

    public static int getDecodeSignIndex(String signed, String node) {
        return getIndex(ResManager.loadKDString("验证签名", "Check_2", "ebg-note-banks-spdb-dc", new Object[0]), signed, node);
    }

    public static int getSignIndex(String signed, String node) {
        return getIndex(ResManager.loadKDString("签名", "Check_3", "ebg-note-banks-spdb-dc", new Object[0]), signed, node);
    }

    public static Element checkNoNullChildElement(Element parent, String node) {
        Element child = parent.getChild(node);
        if (null == child) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString( "节点%1$s中没有包含子节点%2$s节点,请检查银行响应报文是否包含该节点.", "Check_7", "ebg-note-banks-spdb-dc", new Object[0]), parent, node));
        }
        return child;
    }

}
