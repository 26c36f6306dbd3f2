/*
 * Reads the bank's reply to the note information query into a small map. The reply string is
 * parsed to a root element, the common response code is checked, and only on "000000" are the
 * DETAILINFO entries under TX_INFO/DETAILLIST read. Any other code yields an empty map. The map
 * holds the keys billno, BkOldSeq and BkOldPlatDate.
 */
package kd.ebg.note.banks.ccb.dc.services.note.receivable.cancel.queryinfo;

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
        String rspCode = response.getResponseCode(); //响应码
        Map<String, String> result = new HashMap<>();
        if ("000000".equals(rspCode)) {
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO");
            Element detailListNode = JDomUtils.getChildElement(txBody, "DETAILLIST");
            // 遍历明细项
            List<Element> detailLists = detailListNode.getChildren("DETAILINFO");
            // The whole raw reply is logged at info level, but only on the success path.
            logger.info("解析撤销前数据查询：" + rspStr);
            // Every detail entry writes the same three keys, so with several entries the map ends
            // up with the last entry's values.
            for (Element node : detailLists) {
                //票据号码
                result.put("billno", JDomUtils.getChildText(node, "BkListNo1"));
                //原票据状态信息
                String bkFlag2 = JDomUtils.getChildTextTrim(node, "BkFlag2");
                String bkFlag1 = JDomUtils.getChildTextTrim(node, "BkFlag1");
                //原报文流水号
                String BkOldSeq = JDomUtils.getChildTextTrim(node, "BkOldSeq");
                result.put("BkOldSeq", BkOldSeq);
                //原交易日期
                String BkOldPlatDate = JDomUtils.getChildTextTrim(node, "BkOldPlatDate");
                result.put("BkOldPlatDate", BkOldPlatDate);
            }
        }
        return result;
    }
}
