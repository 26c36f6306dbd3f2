/*
 * Builds bank request XML for querying electronic note status and turns the bank's XML replies
 * into payment states on payable or receivable note records. There are two query styles, each with
 * a payable and a receivable form. One is a task-state query (CQRM37), whose parser sets states
 * directly. The other is a single-note query by bill number (CQRT14), whose reply is first parsed
 * into a map keyed by bill number and then applied by a separate setter that takes success and
 * failure status lists from the caller. Every packer reads only the first record of its list,
 * while the four status-applying methods walk the whole list and look each record up by bill
 * number. A header code other than "0000" ends parsing early, either by marking the whole list
 * unknown or by returning null, which the setters treat as "change nothing".
 */
package kd.ebg.note.banks.abc.dc.service;

import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.abc.dc.utils.MatchUtils;
import kd.ebg.note.banks.abc.dc.utils.NoteStatusUtils;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CommQueryParser {


    /**
     * Builds a CQRM37 request with a 5422 note header from the first receivable only, so an empty
     * list fails at get(0) and later records are not sent. The noteStatus argument goes out as
     * AllBussType.
     */
    public static String packQueryStatusString(List<NoteReceivableInfo> receivableInfoList, String noteStatus) {
        Element root = ABC_DC_Packer.createABCRoot4New("CQRM37");
        Element hermes = CommNotePacker.packNoteHeader(root, "5422");
        NoteReceivableInfo noteReceivableInfo = receivableInfoList.get(0);
        JDomUtils.addChild(hermes, "ClientId", noteReceivableInfo.getDrawerAccNo());
        JDomUtils.addChild(hermes, "BillNo", noteReceivableInfo.getBillNo());
        JDomUtils.addChild(hermes, "BillClass", "BC0001");
        JDomUtils.addChild(hermes, "AllBussType", noteStatus);
        // The submit time is cut to its day and sent as both StartDate and EndDate, so the bank
        // searches a one-day window. A null submit time fails here with a NullPointerException.
        String dateStr = noteReceivableInfo.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        JDomUtils.addChild(hermes, "StartDate", dateStr);
        JDomUtils.addChild(hermes, "EndDate", dateStr);
        JDomUtils.addChild(hermes, "BatchNo", noteReceivableInfo.getBankBatchSeqId());
        JDomUtils.addChild(hermes, "Note", noteReceivableInfo.getExplanation());
        return ABC_DC_Packer.covert2ABCMessage(root);
    }


    /**
     * Payable counterpart of packQueryStatusString, with the same first-record rule and one-day
     * window. This version starts from createABCRoot, sends no AllBussType, and also writes the
     * bank batch sequence id as SerialSeqNo under a Cmp element.
     */
    public static String packQueryStatusStringPay(List<NotePayableInfo> payableInfoList, String noteStatus) {  //电票应付查询
        Element root = ABC_DC_Packer.createABCRoot("CQRM37");
        Element hermes = CommNotePacker.packNoteHeader(root, "5422");
        NotePayableInfo notePayableInfo = payableInfoList.get(0);
        JDomUtils.addChild(hermes, "ClientId", notePayableInfo.getDrawerAccNo());
        JDomUtils.addChild(hermes, "BillNo", notePayableInfo.getBillNo());
        JDomUtils.addChild(hermes, "BillClass", "BC0001");
        String dateStr = notePayableInfo.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        JDomUtils.addChild(hermes, "StartDate", dateStr);
        JDomUtils.addChild(hermes, "EndDate", dateStr);
        // Cmp is attached to root rather than hermes, so SerialSeqNo sits beside the Hermes body
        // while BatchNo below stays inside it.
        Element cmp = JDomUtils.addChild(root, "Cmp");
        JDomUtils.addChild(cmp, "SerialSeqNo", notePayableInfo.getBankBatchSeqId());
        JDomUtils.addChild(hermes, "BatchNo", notePayableInfo.getBankBatchSeqId());
        JDomUtils.addChild(hermes, "Note", notePayableInfo.getExplanation());

        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    /**
     * Parses a CQRM37 reply and sets each payable's payment state. The reply's BillDealInfo
     * entries are indexed by bill number through parserMap, and each record is then matched by its
     * own bill number. A record with no entry becomes UNKNOWN with the header's code and message;
     * a matched one takes the entry's BussCode and TaskState as code and message.
     */
    public static void queryNoteStatusPay(List<NotePayableInfo> payableInfoList, String responseStr) {
        Element root = ABC_DC_Parser.parseString2Root(responseStr);
        BankResponse bankResponse = ABC_DC_Parser.parseHeader(root);
        String rspCode = bankResponse.getResponseCode();
        // The literal is on the left of equals, so a missing header code also takes this branch:
        // the whole list is marked UNKNOWN and the body is never read.
        if (!"0000".equals(rspCode)) {
            EBGNotePayableUtils.setPaymentState(payableInfoList, PaymentState.UNKNOWN, bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return;
        }
        Element hermes = JDomUtils.getChildElement(root, "Hermes");
        Element billDealInfoList = JDomUtils.getChildElement(hermes, "BillDealInfoList");
        List<Element> billDealList = billDealInfoList.getChildren("BillDealInfo");

        Map<String, NoteStatusInfo> resultMap = parserMap(billDealList);
        for (NotePayableInfo notePayableInfo : payableInfoList) {
            NoteStatusInfo statusInfo = resultMap.get(notePayableInfo.getBillNo());
            //未返回, 直接置未知
            if (null == statusInfo) {
                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN, bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                continue;
            }
            // A processed entry, flagged success by parserMap, gives SUCCESS. Success is tested
            // before unknown.
            if (statusInfo.isSuccess()) {
                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUCCESS, statusInfo.getBankCode(), statusInfo.getBankMsg());
                continue;
            }
            if (statusInfo.isUnkonwn()) {
                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN, statusInfo.getBankCode(), statusInfo.getBankMsg());
                continue;
            }
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.FAIL, statusInfo.getBankCode(), statusInfo.getBankMsg());
        }
    }

    /**
     * Receivable counterpart of queryNoteStatusPay. It does the same header check, the same lookup
     * by bill number and the same mapping of entries to states, written through
     * EBGNoteReceivableUtils.
     */
    public static void queryNoteStatus(List<NoteReceivableInfo> receivableInfoList, String responseStr) {
        Element root = ABC_DC_Parser.parseString2Root(responseStr);
        BankResponse bankResponse = ABC_DC_Parser.parseHeader(root);
        String rspCode = bankResponse.getResponseCode();
        if (!"0000".equals(rspCode)) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfoList, PaymentState.UNKNOWN, bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return;
        }
        Element hermes = JDomUtils.getChildElement(root, "Hermes");
        Element billDealInfoList = JDomUtils.getChildElement(hermes, "BillDealInfoList");
        List<Element> billDealList = billDealInfoList.getChildren("BillDealInfo");

        Map<String, NoteStatusInfo> resultMap = parserMap(billDealList);
        for (NoteReceivableInfo receivableInfo : receivableInfoList) {
            // The lookup is by exact bill number. A record whose number the bank did not return
            // gets the header's code and message rather than per-bill detail.
            NoteStatusInfo statusInfo = resultMap.get(receivableInfo.getBillNo());
            //未返回, 直接置未知
            if (null == statusInfo) {
                EBGNoteReceivableUtils.setPaymentState(receivableInfo, PaymentState.UNKNOWN, bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                continue;
            }
            if (statusInfo.isSuccess()) {
                EBGNoteReceivableUtils.setPaymentState(receivableInfo, PaymentState.SUCCESS, statusInfo.getBankCode(), statusInfo.getBankMsg());
                continue;
            }
            if (statusInfo.isUnkonwn()) {
                EBGNoteReceivableUtils.setPaymentState(receivableInfo, PaymentState.UNKNOWN, statusInfo.getBankCode(), statusInfo.getBankMsg());
                continue;
            }
            EBGNoteReceivableUtils.setPaymentState(receivableInfo, PaymentState.FAIL, statusInfo.getBankCode(), statusInfo.getBankMsg());
        }
    }

    /**
     * Turns each BillDealInfo element into a NoteStatusInfo keyed by its BillNo, storing BussCode
     * as the bank code and the raw TaskState as the bank message. The processed text sets success;
     * the unprocessed text and any other or missing state set unknown. When two entries share a
     * bill number, the later one overwrites the earlier. An empty list gives an empty map, so
     * every record then falls to UNKNOWN.
     */
    private static Map<String, NoteStatusInfo> parserMap(List<Element> billDealList) {
        Map<String, NoteStatusInfo> resultMap = new HashMap<>(1);
        for (Element info : billDealList) {
            String billNo = JDomUtils.getChildText(info, "BillNo");
            String taskState = JDomUtils.getChildText(info, "TaskState");
            String busCode = JDomUtils.getChildText(info, "BussCode");

            NoteStatusInfo statusInfo = new NoteStatusInfo();
            statusInfo.setBankCode(busCode);
            statusInfo.setBankMsg(taskState);
            // TaskState must equal the text ResManager loads for CommQueryParser_0, whose default
            // is the Chinese for "not processed". CommQueryParser_1 below defaults to "processed".
            // Both matches are exact string comparisons.
            if (ResManager.loadKDString("未处理", "CommQueryParser_0", "ebg-note-banks-abc-dc", new Object[0]).equals(taskState)) {
                statusInfo.setSuccess(false);
                statusInfo.setUnkonwn(true);
            } else if (ResManager.loadKDString("已处理", "CommQueryParser_1", "ebg-note-banks-abc-dc", new Object[0]).equals(taskState)) {
                statusInfo.setSuccess(true);
                statusInfo.setUnkonwn(false);
            } else {
                statusInfo.setSuccess(false);
                statusInfo.setUnkonwn(true);
            }
            resultMap.put(billNo, statusInfo);
        }
        return resultMap;
    }

    /**
     * Builds a CQRT14 request with a 1017 header that asks for one note by its number. The account
     * comes from the current request context into Cmp, and the first payable supplies BillTyp from
     * its draft type and IdNb from its bill number. Other records in the list are not sent.
     */
    public static String packQueryPayUseBillNoPay(List<NotePayableInfo> notePayableInfoList) {  //电票应付查询
        NotePayableInfo notePayableInfo = notePayableInfoList.get(0);
        BankAcnt bankAcnt = RequestContextUtils.getRequestContext().getAcnt();
        Element root = ABC_DC_Packer.createABCRoot4New("CQRT14");
        Element hermes = CommNotePacker.packNoteHeader(root, "1017");
        CommNotePacker.packCmpElement(root, bankAcnt);
        JDomUtils.addChild(hermes, "BillTyp", notePayableInfo.getDraftType());
        // This check runs after the header and Cmp are built but before IdNb. An empty bill number
        // therefore aborts with a service exception ("missing bill number query condition") and no
        // request string is returned.
        if (StringUtils.isEmpty(notePayableInfo.getBillNo())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("缺少票据号查询查询条件", "CommQueryParser_2", "ebg-note-banks-abc-dc", new Object[0]));
        }
        JDomUtils.addChild(hermes, "IdNb", notePayableInfo.getBillNo());
        Element cme = JDomUtils.addChild(root, "Cme");
        JDomUtils.addChild(cme, "ContLast");
        return ABC_DC_Packer.covert2ABCMessage(root);
    }


    /**
     * Reads the single EBInfo block of a CQRT14 reply into a map holding at most one entry, keyed
     * by IdNb. A header code other than "0000" returns null rather than an empty map, and
     * setNoteStatusUseBillNoPay then leaves every record untouched. A reply with no note number
     * returns an empty map, which the setter turns into UNKNOWN for each record.
     */
    public static Map<String, ABC_DCNoteResponse> parseQueryPayUseBillNoPay(List<NotePayableInfo> notePayableInfoList, String response) {
        Element root = ABC_DC_Parser.parseString2Root(response);
        BankResponse bankResponse = ABC_DC_Parser.parseHeader(root);
        String rspCode = bankResponse.getResponseCode();
        if (!"0000".equals(rspCode)) {
            return null;
        }

        Map<String, ABC_DCNoteResponse> statusMap = new HashMap<>();
        Element hermes = JDomUtils.getChildElement(root, "Hermes");
        Element ebinfo = JDomUtils.getChildElement(hermes, "EBInfo");
        String billStatus = JDomUtils.getChildText(ebinfo, "BillSta");
        String billNo = JDomUtils.getChildText(ebinfo, "IdNb");
        if (!StringUtils.isEmpty(billNo)) {
            ABC_DCNoteResponse response0001 = new ABC_DCNoteResponse();
            response0001.setBillNo(billNo);
            response0001.setNoteStatus(billStatus);
            // The bill status code doubles as the response code. The message is the description
            // NoteStatusUtils gives for that code, and both later land on the record through
            // setPaymentState.
            response0001.setResponseCode(billStatus);
            response0001.setResponseMessage(NoteStatusUtils.getNoteStatusMsg(billStatus));
            statusMap.put(billNo, response0001);
        }
        return statusMap;
    }

    private static Map<String, ABC_DCNoteResponse> getNoteStatusMapUseBillNo(String[] mipQry0003s, int size0) {
        Map<String, ABC_DCNoteResponse> result = new HashMap<>(1);
        for (int i = 0, len = size0; i < size0; i++) {
            String billNo = mipQry0003s[i * len];
            String billAmount = mipQry0003s[i * len + 1];
            String payeeAccNo = mipQry0003s[i * len + 2];
            String noteStatus = mipQry0003s[i * len + 4];
            String bathNo = mipQry0003s[i * len + 5];
            String status = mipQry0003s[i * len + 8];
            String bankMsg = mipQry0003s[i * len + 9];

            ABC_DCNoteResponse response = new ABC_DCNoteResponse();
            response.setBillNo(billNo);
            response.setNoteStatus(noteStatus);
            response.setResponseMessage(bankMsg + NoteStatusUtils.getNoteStatusMsg(noteStatus));
            result.put(billNo, response);

        }

        return result;
    }

    /**
     * Applies a parsed map to payables. Each record found by bill number first has the bank's note
     * status copied onto it. It then becomes SUCCESS if MatchUtils.match finds that status in
     * successStatus, else FAIL if found in failedStatus, else UNKNOWN. Because success is tested
     * first, a status listed in both arrays counts as success. A null map changes nothing. A
     * record missing from a non-null map becomes UNKNOWN with a message asking to query again
     * later or confirm with the bank.
     */
    public static void setNoteStatusUseBillNoPay(List<NotePayableInfo> notePayableInfoList, Map<String, ABC_DCNoteResponse> paseredMap, String[] successStatus, String[] failedStatus) {
        if (null != paseredMap) {
            for (NotePayableInfo notePayableInfo : notePayableInfoList) {
                ABC_DCNoteResponse response = paseredMap.get(notePayableInfo.getBillNo());
                if (null != response) {
                    notePayableInfo.setNoteStatus(response.getNoteStatus());
                    if (MatchUtils.match(successStatus, response.getNoteStatus())) {
                        EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUCCESS, response.getResponseCode(), response.getResponseMessage());
                    } else if (MatchUtils.match(failedStatus, response.getNoteStatus())) {
                        EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.FAIL, response.getResponseCode(), response.getResponseMessage());
                    } else {
                        EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN, response.getResponseCode(), response.getResponseMessage());
                    }
                } else { //返回的流水中未包含此笔, 把状态置为未知

                    EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN,
                            ResManager.loadKDString("银行返回流水中未包含此笔票据信息", "CommQueryParser_3", "ebg-note-banks-abc-dc", new Object[0]),
                            ResManager.loadKDString("请稍后再次查询此笔票据状态，或与银行方确认。", "CommQueryParser_4", "ebg-note-banks-abc-dc", new Object[0]));
                }
            }
        }
    }

    /**
     * Receivable counterpart of packQueryPayUseBillNoPay: the same CQRT14 request built from the
     * first receivable, with the same empty-bill-number check placed before IdNb.
     */
    public static String packQueryPayUseBillNo(List<NoteReceivableInfo> noteReceivableInfoList) {  //电票应收查询
        NoteReceivableInfo noteReceivableInfo = noteReceivableInfoList.get(0);
        BankAcnt bankAcnt = RequestContextUtils.getRequestContext().getAcnt();
        Element root = ABC_DC_Packer.createABCRoot4New("CQRT14");
        Element hermes = CommNotePacker.packNoteHeader(root, "1017");
        CommNotePacker.packCmpElement(root, bankAcnt);
        JDomUtils.addChild(hermes, "BillTyp", noteReceivableInfo.getDraftType());
        if (StringUtils.isEmpty(noteReceivableInfo.getBillNo())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("缺少票据号查询查询条件", "CommQueryParser_2", "ebg-note-banks-abc-dc", new Object[0]));
        }
        JDomUtils.addChild(hermes, "IdNb", noteReceivableInfo.getBillNo());
        Element cme = JDomUtils.addChild(root, "Cme");
        JDomUtils.addChild(cme, "ContLast");
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    /**
     * Receivable counterpart of parseQueryPayUseBillNoPay. It returns null on a bad header code;
     * otherwise it returns a map of at most one entry keyed by EBInfo's IdNb, whose status code is
     * also used as the response code.
     */
    public static Map<String, ABC_DCNoteResponse> parseQueryPayUseBillNo(List<NoteReceivableInfo> noteReceivableInfoList, String response) {
        Element root = ABC_DC_Parser.parseString2Root(response);
        BankResponse bankResponse = ABC_DC_Parser.parseHeader(root);
        String rspCode = bankResponse.getResponseCode();
        if (!"0000".equals(rspCode)) {
            return null;
        }
        //拆分, 返回
        Map<String, ABC_DCNoteResponse> statusMap = new HashMap<>();
        Element hermes = JDomUtils.getChildElement(root, "Hermes");
        Element ebinfo = JDomUtils.getChildElement(hermes, "EBInfo");
        String billStatus = JDomUtils.getChildText(ebinfo, "BillSta");
        String billNo = JDomUtils.getChildText(ebinfo, "IdNb");
        if (!StringUtils.isEmpty(billNo)) {
            ABC_DCNoteResponse response0001 = new ABC_DCNoteResponse();
            response0001.setBillNo(billNo);
            response0001.setNoteStatus(billStatus);
            response0001.setResponseCode(billStatus);
            response0001.setResponseMessage(NoteStatusUtils.getNoteStatusMsg(billStatus));
            statusMap.put(billNo, response0001);
        }

        return statusMap;
    }

    /**
     * Receivable counterpart of setNoteStatusUseBillNoPay, with the same order of checks and the
     * same null-map and missing-record handling. A status in both lists is treated as success.
     */
    public static void setNoteStatusUseBillNo(List<NoteReceivableInfo> noteReceivableInfoList, Map<String, ABC_DCNoteResponse> paseredMap, String[] successStatus, String[] failedStatus) {
        if (null != paseredMap) {
            for (NoteReceivableInfo noteReceivableInfo : noteReceivableInfoList) {
                ABC_DCNoteResponse response = paseredMap.get(noteReceivableInfo.getBillNo());
                if (null != response) {
                    noteReceivableInfo.setNoteStatus(response.getNoteStatus());
                    if (MatchUtils.match(successStatus, response.getNoteStatus())) {
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUCCESS, response.getResponseCode(), response.getResponseMessage());
                    } else if (MatchUtils.match(failedStatus, response.getNoteStatus())) {
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL, response.getResponseCode(), response.getResponseMessage());
                    } else {
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN, response.getResponseCode(), response.getResponseMessage());
                    }
                } else { //返回的流水中未包含此笔, 把状态置为未知

                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN,
                            ResManager.loadKDString("银行返回流水中未包含此笔票据信息", "CommQueryParser_3", "ebg-note-banks-abc-dc", new Object[0]),
                            ResManager.loadKDString("请稍后再次查询此笔票据状态，或与银行方确认。", "CommQueryParser_4", "ebg-note-banks-abc-dc", new Object[0]));
                }
            }
        }
    }

}
