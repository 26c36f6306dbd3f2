/*
 * Reads the bank's XML reply to a submitted note batch and writes the outcome onto every info in
 * the list through the payable or receivable utility classes. Each method parses the string into a
 * root and takes the response code and message through CCB_DC_Parser, then maps the code to a
 * payment state. Code 000000 gives SUBMITED; in parsePayMayFail it gives SUBMITED or FAIL
 * depending on the first detail's flag. The listed failure codes give FAIL, and any other code
 * gives UNKNOWN. In parsePayable and parsePay, success with more than one item copies TX_INFO's
 * BkListNo1 onto all infos as the batch number.
 */
package kd.ebg.note.banks.ccb.dc.services.note;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class NoteCommonParser {
    /**
     * Sets the state of payable infos from the reply. On success the bank's message is wrapped in
     * a localized template; on failure and in the unknown state it is stored unchanged.
     */
    public static void parsePayable(List<NotePayableInfo> infos, String rspStr) {
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);

        if ("000000".equals(response.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, response.getResponseCode(),
                    String.format(ResManager.loadKDString("%s提交银行成功", "NoteCommonParser_1", "ebg-note-banks-ccb-dc"),
                            response.getResponseMessage()));
            // When there are more than 30 infos, TX_INFO is read only if present, and the
            // batch number is then set again by the block below.
            if (infos.size() > 30 && root.getChild("TX_INFO") != null) {
                Element TX_INFO = root.getChild("TX_INFO");
                String BkListNo1 = TX_INFO.getChildText("BkListNo1");
                EBGNotePayableUtils.setBatchNo(infos, BkListNo1);
            }

            // Every batch of more than one info reaches this block, so BkListNo1 is set whenever
            // TX_INFO exists, while a single-item batch is given no batch number from the reply.
            if (infos.size() > 1) {
                Element TX_INFO = root.getChild("TX_INFO");
                if (TX_INFO != null) {
                    String BkListNo1 = TX_INFO.getChildText("BkListNo1");
                    EBGNotePayableUtils.setBatchNo(infos, BkListNo1);
                }
            }
        } else if ("YCEECDA65156".equals(response.getResponseCode())) {
            // Only this code is a definite failure for payables; every other code besides 000000
            // leaves the state UNKNOWN.
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, response.getResponseCode(),
                    response.getResponseMessage());
        } else {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, response.getResponseCode(),
                    response.getResponseMessage());
        }
    }

    /**
     * Receivable counterpart of parsePayable: it stores the bank's message unchanged on success
     * and counts two response codes as failures.
     */
    public static void parsePay(List<NoteReceivableInfo> infos, String rspStr) {
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);

        if ("000000".equals(response.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, response.getResponseCode(),
                    response.getResponseMessage());
            // With more than one info, the batch number is read from TX_INFO only if present.
            if (infos.size() > 1 && root.getChild("TX_INFO") != null) {
                Element TX_INFO = root.getChild("TX_INFO");
                String BkListNo1 = TX_INFO.getChildText("BkListNo1");
                EBGNoteReceivableUtils.setNoteBatchNo(infos, BkListNo1);
            }
        } else if ("YCEECDB63007".equals(response.getResponseCode()) || "0130Z110WH01".equals(response.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, response.getResponseCode(),
                    response.getResponseMessage());
        } else {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, response.getResponseCode(),
                    response.getResponseMessage());
        }
    }

    /**
     * Unlike parsePay, code 000000 here only means the bank answered, and the first DETAILINFO's
     * BkFlag1 decides the state of the whole list. "01" gives SUBMITED, and any other value,
     * including a missing flag, gives FAIL; no batch number is set.
     */
    public static void parsePayMayFail(List<NoteReceivableInfo> infos, String rspStr) {
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        if ("000000".equals(response.getResponseCode())) {
            // A success reply without TX_INFO or DETAILLIST throws NullPointerException, and one
            // without any DETAILINFO throws IndexOutOfBoundsException.
            Element TX_INFO = root.getChild("TX_INFO");
            Element detaillist = TX_INFO.getChild("DETAILLIST");
            List<Element> lists = detaillist.getChildren("DETAILINFO");
            String bkflg1 = lists.get(0).getChildText("BkFlag1");
            if ("01".equals(bkflg1)) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, response.getResponseCode(),
                        response.getResponseMessage());
            } else {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, response.getResponseCode(),
                        response.getResponseMessage());
            }
        } else if ("YCEECDB63007".equals(response.getResponseCode())) {
            // Only YCEECDB63007 is a failure here, so 0130Z110WH01, which parsePay treats as a
            // failure, ends as UNKNOWN.
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, response.getResponseCode(),
                    response.getResponseMessage());
        } else {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, response.getResponseCode(),
                    response.getResponseMessage());
        }
    }
}
