/*
 * Turns the bank's XML replies for note trades into state changes on the caller's payable and
 * receivable infos. Every parser first runs the head through BOCOM_DC_Parser.parseRoot and treats
 * any particular code other than 0000 as a failed exchange. Only after that is the body's prccd
 * read to choose between submitted, success, fail and unknown. For some prccd values the query
 * parsers make a further 420102 round trip per info through NotestatusUtil to fill its note and
 * flow status, so parsing can call the bank again. Nothing is returned; results are written onto
 * the passed infos.
 */
package kd.ebg.note.banks.bocom.dc.service.news.util;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.common.utils.PropertiesConstantsUtils;

import org.jdom2.Element;

public class BOCOM_DC_NoteParser {

    private static EBGLogger logger  = EBGLogger.getInstance().getLogger(BOCOM_DC_NoteParser.class);

    /**
     * Only the head is read. Code 0000 means the bank accepted the submission (SUBMITED), and any
     * other code leaves the outcome UNKNOWN with the bank's code and message, never FAIL.
     */
    public static void acceptReceiveCancleParse(List<NotePayableInfo> notePayableInfos, String rspStr) {
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
        if ("0000".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, rsp.getResponseCode(),
                    rsp.getResponseMessage());
        } else {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(),
                    rsp.getResponseMessage());
        }
    }

    public static void parseQueryPay(List<NoteReceivableInfo> noteReceivableInfos, String rspStr) {
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
        // A head code other than 0000 leaves the body unread and marks every receivable UNKNOWN.
        if (!"0000".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(),
                    rsp.getResponseMessage());
        } else {
            Element body = ap.getChild("body");
            body.getChildTextTrim("mesgtype");
            body.getChildTextTrim("credtim");
            String prccd = body.getChildTextTrim("prccd");
            String prcmsg = body.getChildTextTrim("prcmsg");
            body.getChildTextTrim("IdNb");
            String noteStart = body.getChildTextTrim("NoteStart");
            String noteEnd = body.getChildTextTrim("NoteEnd");
            // Every info gets the same note range from the reply before any state is set, so the
            // later status lookups use it.
            for (NoteReceivableInfo day : noteReceivableInfos) {
                day.setStartNo(noteStart);
                day.setEndNo(noteEnd);
            }
            // 0021 means the discount is still in progress, so the state stays SUBMITED with the
            // localized text as code and an empty message.
            if (prccd.equals("0021")) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, ResManager.loadKDString("贴现办理在途中尚未完成", "BOCOM_DC_NoteParser_0", "ebg-note-banks-bocom-dc", new Object[0]), "");
            } else if ("PE1I0000".equals(prccd)) {
                // Each info is looked up separately: status.get(0) is Sts and status.get(1) is
                // FlowFlag, in the order parseNoteInfoResponse builds them. A failed lookup throws
                // out of this loop, leaving later infos without a new state.
                for (NoteReceivableInfo day : noteReceivableInfos) {
                    List<String> status = new NotestatusUtil().getStatus(day.getBillNo(), day.getDrawerAccNo(), noteStart, noteEnd);
                    day.setNoteStatus(status.get(0));//票据状态
                    day.setCirStatus(status.get(1));//流程状态
                    day.setStatusMsg(prcmsg);
                    // Flow status TF0302 keeps the info SUBMITED even though prccd reports
                    // success, and any other flow status makes it SUCCESS.
                    if (day.getCirStatus().equals("TF0302")) {
                        EBGNoteReceivableUtils.setPaymentState(day, PaymentState.SUBMITED, prccd, prcmsg);
                        continue;
                    }
                    EBGNoteReceivableUtils.setPaymentState(day, PaymentState.SUCCESS, prccd, prcmsg);
                }
                // This check runs after the loop, so a message matching the configured signRefuse
                // value sets every info to FAIL, including those just set to SUCCESS or SUBMITED.
                if (prcmsg.equals(PropertiesConstantsUtils.getValue("signRefuse"))) {//拒绝签收
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, prccd, prcmsg);
                }
            } else if ("P0000000".equals(prccd)) {
                // P0000000 means the request is still pending at the bank and the exchange, so the
                // infos stay SUBMITED and no status lookup is made.
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]),
                        ResManager.loadKDString("票交所处理中", "BOCOM_DC_NoteParser_2", "ebg-note-banks-bocom-dc", new Object[0]));
            } else {
                // Any other prccd is a final FAIL for receivables. The status lookup still runs
                // afterwards, so the stored note and flow status reflect the bank's view.
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, prccd, prcmsg);
                for (NoteReceivableInfo day : noteReceivableInfos) {
                    List<String> status = new NotestatusUtil().getStatus(day.getBillNo(), day.getDrawerAccNo(), noteStart, noteEnd);
                    day.setNoteStatus(status.get(0));//票据状态
                    day.setCirStatus(status.get(1));//流程状态
                    day.setStatusMsg(prcmsg);
                }
            }
        }

    }

    public static void parseQueryRegister(List<NotePayableInfo> notePayableInfos, String rspStr) {
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
        if (!"0000".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(),
                    rsp.getResponseMessage());
        } else {
            Element body = ap.getChild("body");
            body.getChildTextTrim("mesgtype");
            body.getChildTextTrim("credtim");
            String prccd = body.getChildTextTrim("prccd");
            body.getChildTextTrim("prcmsg");
            String IdNb = body.getChildTextTrim("IdNb");
            String noteStart = body.getChildTextTrim("NoteStart");
            String noteEnd = body.getChildTextTrim("NoteEnd");
            // Only the first payable receives the note range, whereas the other parsers copy it
            // onto every info.
            notePayableInfos.get(0).setStartNo(noteStart);
            notePayableInfos.get(0).setEndNo(noteEnd);
            if ("P0000000".equals(prccd)) {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]), ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]));
            } else if ("PE1I0000".equals(prccd)) {
                // PE1I0000 counts as issued only once the bank has assigned a bill number. Without
                // IdNb the request is treated as still in progress.
                if (!StringUtils.isEmpty(IdNb)) {
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS, "", ResManager.loadKDString("出票已成功", "BOCOM_DC_NoteParser_3", "ebg-note-banks-bocom-dc", new Object[0]));
                    // Each payable gets the fixed statuses CS01 and TF0101 and takes the
                    // bank-assigned IdNb as its bill number. No 420102 lookup is made on this
                    // path.
                    for (NotePayableInfo day : notePayableInfos) {
                        day.setNoteStatus("CS01");
                        day.setCirStatus("TF0101");
                        day.setBillNo(IdNb);
                    }
                } else {
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]), ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]));
                }
            } else {
                // Any other prccd leaves the payables UNKNOWN rather than FAIL.
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "BOCOM_DC_NoteParser_4", "ebg-note-banks-bocom-dc", new Object[0]),
                        ResManager.loadKDString("交易状态未知", "BOCOM_DC_NoteParser_4", "ebg-note-banks-bocom-dc", new Object[0]));
            }
        }
    }

    /**
     * Mirrors parseQueryPay for payables, with the same prccd branches and per-info status
     * lookups. It differs only in the final branch, where an unrecognised prccd leaves payables
     * UNKNOWN instead of FAIL.
     */
    public static void queryAcceptReceiveCancleParser(List<NotePayableInfo> notePayableInfos, String rspStr) {
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
        if (!"0000".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(),
                    rsp.getResponseMessage());
        } else {
            Element body = ap.getChild("body");
            body.getChildTextTrim("mesgtype");
            body.getChildTextTrim("credtim");
            String prccd = body.getChildTextTrim("prccd");
            String prcmsg = body.getChildTextTrim("prcmsg");
            body.getChildTextTrim("IdNb");
            String noteStart = body.getChildTextTrim("NoteStart");
            String noteEnd = body.getChildTextTrim("NoteEnd");
            for (NotePayableInfo day : notePayableInfos) {
                day.setStartNo(noteStart);
                day.setEndNo(noteEnd);
            }
            if (prccd.equals("0021")) {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("贴现办理在途中尚未完成", "BOCOM_DC_NoteParser_0", "ebg-note-banks-bocom-dc", new Object[0]), "");
            } else if ("PE1I0000".equals(prccd)) {
                for (NotePayableInfo day : notePayableInfos) {
                    List<String> status = new NotestatusUtil().getStatus(day.getBillNo(), day.getDrawerAccNo(), noteStart, noteEnd);
                    day.setNoteStatus(status.get(0));//票据状态
                    day.setCirStatus(status.get(1));//流程状态
                    day.setStatusMsg(prcmsg);
                    if (day.getCirStatus().equals("TF0302")) {
                        EBGNotePayableUtils.setPaymentState(day, PaymentState.SUBMITED, prccd, prcmsg);
                        continue;
                    }
                    EBGNotePayableUtils.setPaymentState(day, PaymentState.SUCCESS, prccd, prcmsg);
                }
                if (prcmsg.equals(PropertiesConstantsUtils.getValue("signRefuse"))) {//拒绝签收
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, prccd, prcmsg);
                }
            } else if ("P0000000".equals(prccd)) {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]),
                        ResManager.loadKDString("票交所处理中", "BOCOM_DC_NoteParser_2", "ebg-note-banks-bocom-dc", new Object[0]));
            } else {
                // The state is set before the lookups, so it is already recorded on the infos if a
                // status query throws.
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, prccd, prcmsg);
                for (NotePayableInfo day : notePayableInfos) {
                    List<String> status = new NotestatusUtil().getStatus(day.getBillNo(), day.getDrawerAccNo(), noteStart, noteEnd);
                    day.setNoteStatus(status.get(0));//票据状态
                    day.setCirStatus(status.get(1));//流程状态
                    day.setStatusMsg(prcmsg);
                }


            }
        }

    }

}
