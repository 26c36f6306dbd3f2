/*
 * Reads the SEND_FILE value from a transaction reply when the response code reports success.
 */
package kd.ebg.note.banks.ccb.dc.services.note.payable.register.FileUtil;

import java.text.ParseException;

import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;

import org.jdom2.Element;

public class NoteInfoParser {

    public String parserNoteInfoResponse(String rspStr) throws ParseException {
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();
        String result="";
        // Only code 000000 reads TX_INFO/SEND_FILE; any other code returns an empty string without
        // throwing, so callers see "" rather than an error.
        if ("000000".equals(rspCode)) {
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO");
            result=txBody.getChildText("SEND_FILE");
        }
        return result;
    }
}
