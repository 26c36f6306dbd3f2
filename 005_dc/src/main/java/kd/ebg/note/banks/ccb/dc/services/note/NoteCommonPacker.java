package kd.ebg.note.banks.ccb.dc.services.note;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class NoteCommonPacker {
    /**
     * Adds SIGN_INFO to the root, then appends TX_INFO with BkElctSgn1 and returns TX_INFO so
     * callers can add business fields to it.
     */
    public static Element createTransactionBody(Element root, String sign, String elcSign) {
        JDomUtils.addChild(root, "SIGN_INFO", sign);
        Element tx = JDomUtils.addChild(root, "TX_INFO");
        JDomUtils.addChild(tx, "BkElctSgn1", elcSign);
        return tx;
    }

    /**
     * Variant with no SIGN_INFO or BkElctSgn1 elements.
     */
    public static Element createTransactionBody(Element root) {
        return JDomUtils.addChild(root, "TX_INFO");
    }

    /**
     * Serialises the root in the request charset and appends two CRLF pairs after the XML; the
     * trailing "\r\n\r\n" is part of every request this class produces.
     */
    public static String root2StringSafeMod(Element root) {
        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(root, encoding);
        return xml + "\r\n\r\n";
    }
}
