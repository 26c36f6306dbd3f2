/*
 * Reads the bank's XML replies to note requests and writes the outcome onto the given info lists.
 * Each method parses the reply in the request-context charset and gets a code and message through
 * BOCOM_DC_Parser.parseRoot. Only when that code is "0000" does it read body fields and branch on
 * them. Every method marks all items UNKNOWN with the bank's code and message for any other code.
 * Payment state is always set on the whole list through EBGNotePayableUtils or
 * EBGNoteReceivableUtils. parseQueryPay can send one extra status query per item through
 * NotestatusUtil, so parsing one reply may involve further bank calls.
 */
package kd.ebg.note.banks.bocom.dc.service.note.util;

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
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BOCOM_DC_NoteParser.class);

    public BOCOM_DC_NoteParser() {
    }

    /**
     * Checks only the reply head. "0000" means the cancel request was accepted and gives SUBMITED,
     * not SUCCESS; the final outcome needs a separate status query.
     */
    public static void acceptReceiveCancleParse(List<NotePayableInfo> notePayableInfos, String rspStr) {
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
        if ("0000".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
        }else {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        }
    }

    /**
     * A "0000" head still leaves three outcomes, chosen by the body's prccd: "PE1I0000",
     * "P0000000", or anything else.
     */
    public static void parseQueryPay(List<NoteReceivableInfo> noteReceivableInfos, String rspStr) {
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
        if("0000".equals(rsp.getResponseCode())){
            Element body = ap.getChild("body");
            String mesgtype = body.getChildTextTrim("mesgtype");
            String credtim = body.getChildTextTrim("credtim");
            String prccd = body.getChildTextTrim("prccd");    // 处理代码
            String prcmsg = body.getChildTextTrim("prcmsg");  // 处理消息
            String IdNb = body.getChildTextTrim("IdNb");    // 票据号码
            // In the "PE1I0000" branch the note status is written first, then the payment state is
            // chosen from prcmsg.
            if("PE1I0000".equals(prccd)) {
                // For mesgtype "031010" every item gets the fixed note status "100006" without a
                // bank call. Other types query each bill's live status, one request per item.
                if (mesgtype.equals("031010")) {
                    for (NoteReceivableInfo info : noteReceivableInfos) {
                            info.setNoteStatus("100006");
                    }
                } else {
                    for (NoteReceivableInfo info : noteReceivableInfos) {
                        String status = new NotestatusUtil().getStatus(info.getBillNo(), info.getDrawerAccNo());
                        info.setNoteStatus(status);
                        info.setStatusMsg(prcmsg);
                    }
                }

                // prcmsg is compared exactly with the text of the "signRefuse" property. A match
                // means FAIL, and for "031010" the fixed "100006" set above is replaced by each
                // bill's queried status. Any other prcmsg gives SUCCESS.
                if(prcmsg.equals(PropertiesConstantsUtils.getValue("signRefuse"))){
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, prccd, prcmsg);
                    if (mesgtype.equals("031010")) {
                        for (NoteReceivableInfo info : noteReceivableInfos) {
                            String status = new NotestatusUtil().getStatus(info.getBillNo(), info.getDrawerAccNo());
                            info.setNoteStatus(status);
                            info.setStatusMsg(prcmsg);
                        }
                    }
                }else {
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUCCESS, prccd, prcmsg);
                }
            }else if("P0000000".equals(prccd)){
                // "P0000000" means still in progress: SUBMITED with localized texts, and note
                // status and message are left as they were.
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]), ResManager.loadKDString("票交所处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]));
            }else {
                // Any other prccd is FAIL. getStatus throws a service exception when its own reply
                // is not "0000", and that exception escapes this method after the FAIL state has
                // already been set.
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, prccd, prcmsg);
                for (NoteReceivableInfo info : noteReceivableInfos) {
                    String status = new NotestatusUtil().getStatus(info.getBillNo(), info.getDrawerAccNo());
                    info.setNoteStatus(status);
                    info.setStatusMsg(prcmsg);
                }
            }
        }else {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        }
    }

    /**
     * Unlike parseQueryPay, a prccd other than "P0000000" or "PE1I0000" gives UNKNOWN here, not
     * FAIL.
     */
    public static void parseQueryRegister(List<NotePayableInfo> notePayableInfos, String rspStr) {
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
        if("0000".equals(rsp.getResponseCode())){
            Element body = ap.getChild("body");
            String mesgtype = body.getChildTextTrim("mesgtype");
            String credtim = body.getChildTextTrim("credtim");
            String prccd = body.getChildTextTrim("prccd");    // 处理代码
            String prcmsg = body.getChildTextTrim("prcmsg");  // 处理消息
            String IdNb = body.getChildTextTrim("IdNb");    // 票据号码
            if("P0000000".equals(prccd)){
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]), ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]));
            }else if ("PE1I0000".equals(prccd)) {
                // "PE1I0000" counts as success only if the reply carries a bill number; without
                // IdNb the items stay SUBMITED, so a later query can pick it up.
                if(!StringUtils.isEmpty(IdNb)){
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS, "",ResManager.loadKDString("出票已成功", "BOCOM_DC_NoteParser_3", "ebg-note-banks-bocom-dc", new Object[0]));
                    for (NotePayableInfo info : notePayableInfos) {
                        info.setNoteStatus("010004");
                        // The same IdNb is copied onto every item in the list, so this assumes the
                        // list holds one issued bill.
                        info.setBillNo(IdNb);
                    }
                }else
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]),ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]));
            }else{
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "BOCOM_DC_NoteParser_4", "ebg-note-banks-bocom-dc", new Object[0]),ResManager.loadKDString("交易状态未知", "BOCOM_DC_NoteParser_4", "ebg-note-banks-bocom-dc", new Object[0]));
            }
        }else {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        }
    }

    public static void queryAcceptReceiveCancleParser(List<NotePayableInfo> notePayableInfos, String rspStr) {
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
        // Payment state below is set on the whole list, but note status is written only on this
        // first entry.
        NotePayableInfo info = notePayableInfos.get(0);
        if("0000".equals(rsp.getResponseCode())){
            Element body = ap.getChild("body");
            String Sts = body.getChildTextTrim("Sts");
            logger.info("票据状态Sts:"+Sts);
            if(!StringUtils.isEmpty(Sts)) {
                // "020001" and "030001" map to SUBMITED. "020006", "030006", "000002" and "010004"
                // map to SUCCESS. Each echoes Sts into the first entry's note status.
                if ("020001".equals(Sts)) {
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]), ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]));
                    info.setNoteStatus("020001");
                } else if ("020006".equals(Sts)) {
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS, ResManager.loadKDString("银行处理成功", "BOCOM_DC_NoteParser_5", "ebg-note-banks-bocom-dc", new Object[0]), ResManager.loadKDString("银行处理成功", "BOCOM_DC_NoteParser_5", "ebg-note-banks-bocom-dc", new Object[0]));
                    info.setNoteStatus("020006");
                } else if ("030001".equals(Sts)) {
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]), ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]));
                    info.setNoteStatus("030001");
                } else if ("030006".equals(Sts)) {
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS, ResManager.loadKDString("银行处理成功", "BOCOM_DC_NoteParser_5", "ebg-note-banks-bocom-dc", new Object[0]), ResManager.loadKDString("银行处理成功", "BOCOM_DC_NoteParser_5", "ebg-note-banks-bocom-dc", new Object[0]));
                    info.setNoteStatus("030006");
                } else if ("000002".equals(Sts)) {
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS, ResManager.loadKDString("银行处理成功", "BOCOM_DC_NoteParser_5", "ebg-note-banks-bocom-dc", new Object[0]), ResManager.loadKDString("银行处理成功", "BOCOM_DC_NoteParser_5", "ebg-note-banks-bocom-dc", new Object[0]));
                    info.setNoteStatus("000002");
                } else if ("010004".equals(Sts)) {//出票成功
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS, ResManager.loadKDString("银行处理成功", "BOCOM_DC_NoteParser_5", "ebg-note-banks-bocom-dc", new Object[0]), ResManager.loadKDString("银行处理成功", "BOCOM_DC_NoteParser_5", "ebg-note-banks-bocom-dc", new Object[0]));
                    info.setNoteStatus("010004");
                } else {//其他状态码，状态未知
                    // An unlisted Sts leaves note status unchanged and puts the code in both code
                    // and message, e.g. Sts "050001" gives the localized text ending in 050001.
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s", "BOCOM_DC_NoteParser_7", "ebg-note-banks-bocom-dc", new Object[0]), Sts), String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s", "BOCOM_DC_NoteParser_7", "ebg-note-banks-bocom-dc", new Object[0]), Sts));
                }
            }else {//无状态码
                // With no Sts the note status is also left unchanged, and the item stays UNKNOWN
                // so it can be queried again.
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s", "BOCOM_DC_NoteParser_7", "ebg-note-banks-bocom-dc", new Object[0]), Sts), String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s", "BOCOM_DC_NoteParser_7", "ebg-note-banks-bocom-dc", new Object[0]), Sts));
            }
        }else {//返回码非0000
            // The head code and message come straight from parseRoot, so the bank's
            // particular_code is kept for later inspection.
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        }
    }
}
