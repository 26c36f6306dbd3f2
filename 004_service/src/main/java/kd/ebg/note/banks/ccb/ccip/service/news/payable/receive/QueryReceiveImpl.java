/*
 * Queries the bank for the receive status of a batch of payable notes and copies each returned
 * status onto the matching NotePayableInfo. pack builds an XML Transaction for code P1CPEQ510,
 * identified by the first note's draft type and obssid as batch number. parse works in three
 * steps: it checks the front-end wrapper, then the bank response, then matches each Rslt_GRP
 * record to a request note by bill number. A note with no matching record keeps whatever state it
 * had before. ReceiveImpl names this class as its default query class.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.payable.receive;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonPacker;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.common.core.utils.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 票据签收状态查询
 *
 */
public class QueryReceiveImpl extends AbstractQueryNotePayableImpl {
    /**
     * Used in parse to log an empty result, each matched bill's status codes, and records that do
     * not match.
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryReceiveImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String reqStr) {
        // The request must hold at least one note, because index 0 supplies the draft type and
        // batch number below.
        NotePayableInfo[] notePayableInfos = bankNotePayableRequest.getNotePayableInfosAsArray();
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        // Header and body entity each take their own value from a separate Sequence.genSequence()
        // call.
        Element headr = CommonPacker.packCommonHeader("P1CPEQ510", Sequence.genSequence());
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        JDomUtils.addChild(body, common);
        root.addContent(headr);

        // Only the first note's values are sent, so every note in the request is expected to share
        // its draft type and batch number.
        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", notePayableInfos[0].getDraftType());    //票据交换种类
        JDomExtUtils.addChildCDData(common, "Btch_No", notePayableInfos[0].getObssid());	//批次号

        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        // The request's own list is updated in place and returned, so callers see the new states
        // on the same objects.
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        //解析前置机报文格式
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        // A front-end failure throws instead of setting per-note states, and the bank message is
        // never parsed.
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s", "QueryReceiveImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        // From here rspStr holds the inner bank message, and both the status check and the XML
        // parsing read it.
        rspStr = rsp.getBankMsg();
        //解析银行响应报文
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        // A bank-level error marks every note UNKNOWN, not FAIL, using the bank's code and
        // message.
        if (!bankResp.isSuccess()) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");
            List<Element> lists = response.getChildren("Rslt_GRP");
            // An empty list is only logged; the loop below then changes no note.
            if(lists.size() == 0){
                logger.info("返回的节点长度为0");
            }

            // Every record is compared with every note, so the cost grows with notes times
            // records.
            for (int i = 0; i < notePayableInfos.size(); i++) {
                NotePayableInfo info = notePayableInfos.get(i);
                for (Element list : lists) {
                    String BkListNo1 = JDomUtils.getChildTextTrim(list, "Bill_No");
                    JDomUtils.getChildTextTrim(list, "SbBll_Rng_Strt_SN");
                    JDomUtils.getChildTextTrim(list, "SbBll_Rng_End_SN");
                    // The match is on exact trimmed Bill_No text; if two records carry the same
                    // bill number, the later one overwrites the state set by the earlier one.
                    if (BkListNo1.equals(info.getBillNo())) {
                        String BkFlag2 = JDomUtils.getChildTextTrim(list, "TRN_ST_CD");  //接口状态
                        String BkFlag1 = JDomUtils.getChildTextTrim(list, "EBill_Bl_StCd");     //票据状态
                        String BkSumry = JDomUtils.getChildTextTrim(list, "EBill_Bl_Crcl_IndCd"); //流通标识 EBill_Bl_Crcl_IndCd
                        logger.info("票号：" + info.getBillNo() + "----BkFlag2:" + BkFlag2 + "----BkFlag1:" + BkFlag1);
                        String bankRefDate = JDomUtils.getChildTextTrim(list, "Pltfrm_Dt");
                        String bankRefKey = JDomUtils.getChildTextTrim(list, "TxnSrlNo");
                        // Reference key, reference date and circulation flag are stored for every
                        // matched record, whatever its status code.
                        info.setBankRefKey(bankRefKey);
                        info.setBankRefDate(bankRefDate);
                        info.setCirStatus(BkSumry);
                        // The TRN_ST_CD mapping runs in this order: "14" gives SUCCESS; "04" gives
                        // SUBMITED; 20 to 25 give FAIL; "15" gives FAIL; 00, 01, 02 and 10 give
                        // SUBMITED; any other code gives UNKNOWN. For example, "22" reaches the
                        // third branch and gives FAIL, with the EBill_Bl_Crcl_IndCd text as the
                        // message.
                        if (BkFlag2.equals("14")) {                                  //签收成功
                            // The bill number is passed in the response-code slot of
                            // setPaymentState.
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, BkListNo1, ResManager.loadKDString("签收成功", "QueryReceiveImpl_1", "ebg-note-banks-ccb-ccip", new Object[0]));
                            info.setNoteStatus(BkFlag1);
                        } else if (BkFlag2.equals("04")) {                          //待签收
                            info.setNoteStatus(BkFlag1);
                            // The circulation flag is placed into the localized message, so flag
                            // "X" gives "X待签收".
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, String.format(ResManager.loadKDString("%s待签收", "QueryReceiveImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]), BkSumry));
                        } else if (BkFlag2.equals("20") || BkFlag2.equals("21") || BkFlag2.equals("22") || BkFlag2.equals("23") || BkFlag2.equals("24") || BkFlag2.equals("25")) {
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, BkSumry);
                            info.setNoteStatus(BkFlag1);
                        } else if (BkFlag2.equals("15")) { //签收方驳回
                            info.setNoteStatus(BkFlag1);
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, ResManager.loadKDString("签收方驳回", "QueryReceiveImpl_3", "ebg-note-banks-ccb-ccip", new Object[0]));
                        } else if (BkFlag2.equals("02") || BkFlag2.equals("01") || BkFlag2.equals("00") || BkFlag2.equals("10") || BkFlag2.equals("20")) {
                            info.setNoteStatus(BkFlag1);
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, ResManager.loadKDString("银行已接收", "QueryReceiveImpl_4", "ebg-note-banks-ccb-ccip", new Object[0]));
                        } else {
                            // Only this branch leaves the note status unset while still storing
                            // the reference data above.
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkListNo1, String.format(ResManager.loadKDString("提示收票状态未知%s", "QueryReceiveImpl_5", "ebg-note-banks-ccb-ccip", new Object[0]), BkSumry));
                        }
                    } else {
                        // This is logged once for each record that is not the current note's, so
                        // one call can write it many times.
                        logger.info("返回的日志中不包含当前票号");
                    }


                }
            }
        }
        return notePayableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
