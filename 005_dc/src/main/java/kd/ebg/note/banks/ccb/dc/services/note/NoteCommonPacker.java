/*
 * Shared XML helpers for this bank's note requests. They attach the TX_INFO body to a header root,
 * add the due-date range of payable notes, and serialize the root in the request context's
 * charset. BatchUtil creates the body here, fills it, and calls root2StringSafeMod last.
 */
package kd.ebg.note.banks.ccb.dc.services.note;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class NoteCommonPacker {
    /**
     * Adds SIGN_INFO to the root ahead of TX_INFO and returns TX_INFO for callers to fill.
     */
    public static Element createTransactionBody(Element root, String sign, String elcSign) {
        JDomUtils.addChild(root, "SIGN_INFO", sign);
        Element tx = JDomUtils.addChild(root, "TX_INFO");
        JDomUtils.addChild(tx, "BkElctSgn1", elcSign);
        return tx;
    }

    public static Element createTransactionBody(Element root) {
        return JDomUtils.addChild(root, "TX_INFO");
    }

    /**
     * Adds the due-date range Bk8Date3 to Bk8Date4, from the earliest to the latest due date of the
     * notes, e.g. a single due date of 2024-03-05 gives "20240305" for both bounds.
     */
    public static void addDueDateRange(Element txBody, List<NotePayableInfo> infos) {
        // An empty list throws here, and a note with a null due date throws NullPointerException
        // in the comparisons below.
        LocalDate earliest = infos.get(0).getDueDate();
        LocalDate latest = earliest;
        for (NotePayableInfo info : infos) {
            if (info.getDueDate().isBefore(earliest)) {
                earliest = info.getDueDate();
            }
            if (info.getDueDate().isAfter(latest)) {
                latest = info.getDueDate();
            }
        }
        JDomUtils.addChild(txBody, "Bk8Date3", earliest.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(txBody, "Bk8Date4", latest.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
    }

    public static String root2StringSafeMod(Element root) {
        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(root, encoding);
        // The two CRLF pairs appended after the XML end the message with a blank line.
        return xml + "\r\n\r\n";
    }
}
