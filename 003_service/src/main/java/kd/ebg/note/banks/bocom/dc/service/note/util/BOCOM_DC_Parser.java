/*
 * Converts the head of a bank XML reply into a BankResponse, which every note parser here and
 * NotestatusUtil use to decide between success handling and UNKNOWN or exception paths.
 */
package kd.ebg.note.banks.bocom.dc.service.note.util;

import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

public class BOCOM_DC_Parser {
    public BOCOM_DC_Parser() {
    }

    /**
     * The root must have a head child, or getChildTextTrim throws NullPointerException. A missing
     * particular_code yields a null code, which callers' "0000".equals checks treat as a
     * non-success reply.
     */
    public static BankResponse parseRoot(Element root) {
        BankResponse rsp;
        Element head = root.getChild("head");
        String serial_no = head.getChildTextTrim("serial_no");
        String ans_no = head.getChildTextTrim("ans_no");
        String next_no = head.getChildTextTrim("next_no");
        String tr_acdt = head.getChildTextTrim("tr_acdt");
        String tr_time = head.getChildTextTrim("tr_time");
        String ans_code = head.getChildTextTrim("ans_code");
        String ans_info = head.getChildTextTrim("ans_info");

        String particularCode = head.getChildTextTrim("particular_code");
        String particularInfo = head.getChildTextTrim("particular_info");

        rsp = new BankResponse();
        // The response code comes from particular_code, not ans_code; callers compare it with
        // "0000".
        rsp.setResponseCode(particularCode);
        // The message joins ans_info directly followed by particular_info, with no separator.
        rsp.setResponseMessage(ans_info+particularInfo);
        return rsp;
    }
}
