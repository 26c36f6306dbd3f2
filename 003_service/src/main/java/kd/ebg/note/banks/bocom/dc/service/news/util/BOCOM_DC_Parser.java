/*
 * Reduces a reply's head element to a BankResponse. The code comes from particular_code, and the
 * message joins ans_info and particular_info with no separator, so "A" and "B" give "AB". The
 * other head fields are read but not kept.
 */
package kd.ebg.note.banks.bocom.dc.service.news.util;

import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

public class BOCOM_DC_Parser {

    public static BankResponse parseRoot(Element root) {

        Element head = root.getChild("head");
        head.getChildTextTrim("serial_no");
        head.getChildTextTrim("ans_no");
        head.getChildTextTrim("next_no");
        head.getChildTextTrim("tr_acdt");
        head.getChildTextTrim("tr_time");
        head.getChildTextTrim("ans_code");
        String reserved = head.getChildTextTrim("ans_info");
        String particular_code = head.getChildTextTrim("particular_code");
        String resultMsg1 = head.getChildTextTrim("particular_info");
        BankResponse rsp = new BankResponse();
        rsp.setResponseCode(particular_code);
        rsp.setResponseMessage(reserved + resultMsg1);

        return rsp;
    }

}
