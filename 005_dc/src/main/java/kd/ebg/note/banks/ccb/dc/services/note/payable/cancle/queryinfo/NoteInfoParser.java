/*
 * Turns a 6WH026 response string into a flat map holding the bill number, the original sequence
 * and the original platform date. The root is parsed once, and the same element is used for the
 * response-code check and for the detail lookup.
 */
package kd.ebg.note.banks.ccb.dc.services.note.payable.cancle.queryinfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;

import org.jdom2.Element;

public class NoteInfoParser {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteInfoParser.class);

    public Map<String, String> parserNoteInfoResponse(String rspStr) {

        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);

        String rspCode = response.getResponseCode();
        Map<String, String> result = new HashMap<>();
        // Any code other than "000000" returns an empty map, not null, so callers must check for
        // missing keys.
        if ("000000".equals(rspCode)) {
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO"); //交易体
            Element detailListNode = JDomUtils.getChildElement(txBody, "DETAILLIST");
            List<Element> detailLists = detailListNode.getChildren("DETAILINFO");

            // Every DETAILINFO node writes the same three keys, so when several are returned the
            // map holds the values of the last one.
            for (Element node : detailLists) {
                String billno = JDomUtils.getChildText(node, "BkListNo1"); //票据号码
                result.put("billno", billno);

                String BkFlag2 = JDomUtils.getChildTextTrim(node, "BkFlag2");
                String BkFlag1 = JDomUtils.getChildTextTrim(node, "BkFlag1");

                String BkOldSeq = JDomUtils.getChildTextTrim(node, "BkOldSeq");
                result.put("BkOldSeq", BkOldSeq);

                String BkOldPlatDate = JDomUtils.getChildTextTrim(node, "BkOldPlatDate");
                result.put("BkOldPlatDate", BkOldPlatDate);

            }
        }
        return result;
    }
}
