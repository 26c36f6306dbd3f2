/*
 * Parses the bank's XML replies to the status queries and writes a payment state onto note infos.
 * Each method first parses the header response; any code other than "000000" marks only the first
 * info UNKNOWN with the bank's code and message. On success, the LIST entries under TX_INFO are
 * matched to infos by bill number: BkFlag2 "00" gives SUCCESS, "22" gives FAIL and anything else
 * gives UNKNOWN. The trade-status parsers update every info in the list, while the response-status
 * parsers update only the first.
 */
package kd.ebg.note.banks.ccb.dc.services.note;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * @description: 查询票据解析类
 **/
public class QueryNoteStatusParser {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryNoteStatusParser.class);

    /**
     * 查询票据交易状态,响应报文
     *
     * @param notePayableInfos
     * @param rspStr
     */
    public static void parseQueryPayable(List<NotePayableInfo> notePayableInfos, String rspStr) {
        NotePayableInfo notePayableInfo = notePayableInfos.get(0);
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        // A non-success header code marks only the first info UNKNOWN; other infos in the list
        // keep their previous state.
        if (!response.getResponseCode().equals("000000")) {
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN, response.getResponseCode(),
                    response.getResponseMessage());
        } else {
            Element txBody = root.getChild("TX_INFO");
            List<Element> lists = txBody.getChildren("LIST");

            // Each info scans the full LIST, and entries with another bill number are skipped. The
            // first entry with the matching number sets the state and ends the scan via break. An
            // info whose bill number appears in no entry is left unchanged.
            for (NotePayableInfo info : notePayableInfos) {

                //由 BkListNo1（票号）匹配当前 info
                for (Element list : lists) {
                    //BkFlag2   处理结果  BkListNo1  票号
                    String BkListNo1 = JDomUtils.getChildTextTrim(list, "BkListNo1");
                    // The comparison is exact and case-sensitive against the trimmed response
                    // text; the info's bill number itself is not trimmed.
                    if (!BkListNo1.equals(info.getBillNo())){
                        logger.info("返回的日志中不包含当前票号");
                        continue;
                    }
                    String BkFlag2 = JDomUtils.getChildTextTrim(list, "BkFlag2");
                    String BkSumry = JDomUtils.getChildTextTrim(list, "BkSumry");       //交易描述

                    //交易成功
                    if (BkFlag2.equals("00")) {
                        // On success, the bill number is stored as the state code and a localized
                        // "成功" text as the message; the failure and unknown cases store BkSumry as
                        // the message instead.
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, BkListNo1, ResManager.loadKDString( "成功", "QueryNoteStatusParser_0", "ebg-note-banks-ccb-dc", new Object[0] ));
                        break;
                    } else if (BkFlag2.equals("22")) {//交易失败
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, BkSumry);
                        break;
                    } else {
                        // Any flag other than "00" or "22", including an empty one, records
                        // UNKNOWN with the bank's summary text.
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkListNo1, BkSumry);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 查询票据交易状态,响应报文
     *
     * @param infos
     * @param rspStr
     */
    public static void parseQueryPay(List<NoteReceivableInfo> infos, String rspStr) {
        // Receivable twin of parseQueryPayable, with the same matching and state rules, writing
        // through EBGNoteReceivableUtils.
        NoteReceivableInfo noteReceivableinfo = infos.get(0);
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        if (!response.getResponseCode().equals("000000")) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableinfo, PaymentState.UNKNOWN, response.getResponseCode(),
                    response.getResponseMessage());
        } else {
            Element txBody = root.getChild("TX_INFO");
            List<Element> lists = txBody.getChildren("LIST");

            // As in the payable version, an info without a matching LIST entry keeps its current
            // state.
            for (NoteReceivableInfo info : infos) {

                //由 BkListNo1（票号）匹配当前 info
                for (Element list : lists) {
                    //BkFlag2   处理结果  BkListNo1  票号
                    String BkListNo1 = JDomUtils.getChildTextTrim(list, "BkListNo1");
                    if (!BkListNo1.equals(info.getBillNo())){
                        logger.info("返回的日志中不包含当前票号");
                        continue;
                    }
                    String BkFlag2 = JDomUtils.getChildTextTrim(list, "BkFlag2");
                    String BkSumry = JDomUtils.getChildTextTrim(list, "BkSumry");       //交易描述

                    //交易成功
                    if (BkFlag2.equals("00")) {
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, BkListNo1, ResManager.loadKDString( "成功", "QueryNoteStatusParser_0", "ebg-note-banks-ccb-dc", new Object[0] ));
                        break;
                    } else if (BkFlag2.equals("22")) {//交易失败
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, BkSumry);
                        break;
                    } else {
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkListNo1, BkSumry);
                        break;
                    }
                }

            }
        }
    }

    public static void parseQueryResponsePayable(List<NotePayableInfo> notePayableInfos, String rsp) {
        NotePayableInfo info = notePayableInfos.get(0);
        Element header = CCB_DC_Parser.parseString2Root(rsp);
        BankResponse response = CCB_DC_Parser.parseResponse(header);
        // After a header error, the error state is recorded and parsing stops here.
        if (!response.getResponseCode().equals("000000")) {
            EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, response.getResponseCode(),
                    response.getResponseMessage());
            return;
        }
        // A successful reply is expected to contain TX_INFO. JDOM's getChild returns null when it
        // is absent, and the getChildren call would then throw.
        Element txbody = header.getChild("TX_INFO");
        List<Element> list = txbody.getChildren("LIST");
        // An empty list is only logged. Parsing continues and the lookup below finds nothing, so
        // the info becomes UNKNOWN.
        if (list.size() == 0) {
            logger.info("返回的节点长度为0");
        }

        // 票号 -> 处理结果
        Map<String, String> map = new HashMap<>(list.size());
        // If several entries carry the same bill number, HashMap.put keeps the last one's flag.
        for (Element element : list) {
            String BkListNo1 = element.getChildTextTrim("BkListNo1");
            String BkFlag2 = element.getChildTextTrim("BkFlag2");
            map.put(BkListNo1, BkFlag2);
        }
        // Only the first info is looked up. A bill number missing from the map yields null, which
        // falls to the UNKNOWN branch with a null status code.
        String status = map.get(info.getBillNo());
        if ("00".equals(status)) {
            // Unlike the trade-status parser, the code stored here is the flag itself ("00" or
            // "22"), with a localized query-result message.
            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, status, ResManager.loadKDString( "银行返回应答结果查询成功", "QueryNoteStatusParser_1", "ebg-note-banks-ccb-dc", new Object[0] ));
        } else if ("22".equals(status)) {
            EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, status, ResManager.loadKDString( "银行返回应答结果查询失败", "QueryNoteStatusParser_2", "ebg-note-banks-ccb-dc", new Object[0] ));
        } else {
            EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, status, ResManager.loadKDString( "状态未知", "QueryNoteStatusParser_3", "ebg-note-banks-ccb-dc", new Object[0] ));
        }
    }

    public static void parseQueryResponsePay(List<NoteReceivableInfo> receivableInfos, String rsp) {
        NoteReceivableInfo info = receivableInfos.get(0);
        Element header = CCB_DC_Parser.parseString2Root(rsp);
        BankResponse response = CCB_DC_Parser.parseResponse(header);
        // A header error state is recorded and parsing stops, the same as in the payable
        // variant.
        if (!response.getResponseCode().equals("000000")) {
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, response.getResponseCode(),
                    response.getResponseMessage());
            return;
        }
        Element txbody = header.getChild("TX_INFO");
        List<Element> list = txbody.getChildren("LIST");
        if (list.size() == 0) {
            logger.info("返回的节点长度为0");
        }

        // 票号 -> 处理结果
        Map<String, String> map = new HashMap<>(list.size());
        for (Element element : list) {
            String BkListNo1 = element.getChildTextTrim("BkListNo1");
            String BkFlag2 = element.getChildTextTrim("BkFlag2");
            map.put(BkListNo1, BkFlag2);
        }
        String status = map.get(info.getBillNo());
        // The receivable variant stores the flag as the code, with an empty message, in all three
        // outcomes.
        if ("00".equals(status)) {
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, status, "");
        } else if ("22".equals(status)) {
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, status, "");
        } else {
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, status, "");
        }
    }
}
