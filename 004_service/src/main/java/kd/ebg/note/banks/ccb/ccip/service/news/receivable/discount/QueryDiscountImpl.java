/*
 * Polls the bank for the outcome of a discount batch that was already submitted, and maps each
 * returned result row onto the matching note. pack builds a P1CPEQ518 query keyed by the first
 * note's draft type and Obssid. parse checks the front-end and bank replies, then walks the
 * Rslt_GRP rows. It copies reference data onto each note whose bill number matches, and maps the
 * row's TRN_ST_CD code to a payment state.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.discount;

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
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryDiscountImpl extends AbstractQueryNoteReceivableImpl {

    private final EBGLogger logger =EBGLogger.getInstance().getLogger(QueryDiscountImpl.class);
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

    /**
     * Returns false for every note.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    /**
     * Only the first note supplies the draft type and the Btch_No value, so the request must hold
     * at least one note.
     */
    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String extra) {
        NoteReceivableInfo[] receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfosAsArray();
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        Element headr = CommonPacker.packCommonHeader("P1CPEQ518", Sequence.genSequence());
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        JDomUtils.addChild(body, common);
        root.addContent(headr);

        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", receivableInfos[0].getDraftType());
        JDomExtUtils.addChildCDData(common, "Btch_No", receivableInfos[0].getObssid());
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rsp) {
        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        CCBHCBankResponse frontResp = CommonParser.getFrontResponse(rsp);
        // A front-end failure throws before any note is changed.
        if (!frontResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s", "QueryDiscountImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]), frontResp.getResponseCode(), frontResp.getResponseMessage()));
        }
        rsp = frontResp.getBankMsg();

        //解析银行回盘报文
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rsp);
        // A bank-level rejection marks every note UNKNOWN. No result rows are read in that case.
        if (!bankResp.isSuccess()) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            Element root = JDomExtUtils.string2Root(rsp, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");
            List<Element> lists = response.getChildren("Rslt_GRP");
            // Each note is checked against every result row, and rows are matched by Bill_No
            // alone; the sub-ticket numbers read next play no part in the match. If several rows
            // share a bill number, each one is applied in turn and the last row's values remain. A
            // note with no matching row keeps its earlier state.
            for (NoteReceivableInfo info : receivableInfos) {
                for (Element list : lists) {
                    String listNo = JDomUtils.getChildTextTrim(list, "Bill_No");
                    String startNo = JDomUtils.getChildTextTrim(list, "SbBll_Rng_Strt_SN");
                    String endNo = JDomUtils.getChildTextTrim(list, "SbBll_Rng_End_SN");
                    if (listNo.equals(info.getBillNo())) {
                        String trnStatus = JDomUtils.getChildTextTrim(list, "TRN_ST_CD");
                        String billStatus = JDomUtils.getChildTextTrim(list, "EBill_Bl_StCd");
                        String summary = JDomUtils.getChildTextTrim(list, "EBill_Bl_Crcl_IndCd");
                        logger.info("票号："+info.getBillNo()+"----"+"BkFlag2:"+trnStatus+"----"+"BkFlag1:"+billStatus);

                        String bankRefDate = JDomUtils.getChildTextTrim(list, "Pltfrm_Dt");
                        String bankRefKey = JDomUtils.getChildTextTrim(list, "TxnSrlNo");

                        // The bank reference key, the platform date and the circulation indicator
                        // are copied for any matched row, whatever its status code.
                        info.setBankRefKey(bankRefKey);
                        info.setBankRefDate(bankRefDate);
                        info.setCirStatus(summary);
                        // Only code "14" gives SUCCESS, and only this branch copies the sub-ticket
                        // range from the bank row onto the note.
                        if (trnStatus.equals("14")) {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, listNo, ResManager.loadKDString("签收成功", "QueryDiscountImpl_1", "ebg-note-banks-ccb-ccip", new Object[0]));
                            info.setNoteStatus(billStatus);
                            info.setStartNo(startNo);
                            info.setEndNo(endNo);
                        } else if (trnStatus.equals("04")) {
                            // Code "04" stays SUBMITED, with the circulation indicator added to
                            // the pending-signature message.
                            info.setNoteStatus(billStatus);
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, listNo, String.format(ResManager.loadKDString("待签收%s", "QueryDiscountImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]), summary));
                        } else if (trnStatus.equals("20") || trnStatus.equals("21") || trnStatus.equals("22") || trnStatus.equals("23") || trnStatus.equals("24") || trnStatus.equals("25")) {
                            // Codes "20" through "25" give FAIL, and the circulation indicator
                            // text becomes the message.
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, listNo, summary);
                            info.setNoteStatus(billStatus);
                        } else if (trnStatus.equals("15")) {

                            // Code "15" gives FAIL, with the receiver-rejected message.
                            info.setNoteStatus(billStatus);
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, listNo, ResManager.loadKDString("签收方驳回", "QueryDiscountImpl_3", "ebg-note-banks-ccb-ccip", new Object[0]));
                        } else if (trnStatus.equals("02") ||trnStatus.equals("01") || trnStatus.equals("00") || trnStatus.equals("10") || trnStatus.equals("20")) {
                            // Codes "00", "01", "02" and "10" stay SUBMITED as received by the
                            // bank.
                            info.setNoteStatus(billStatus);

                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, listNo, ResManager.loadKDString("银行已接收", "QueryDiscountImpl_4", "ebg-note-banks-ccb-ccip", new Object[0]));
                        } else {
                            // Any other code gives UNKNOWN with the circulation indicator in the
                            // message. For example, "30" ends up here, while "14" does not.
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, listNo, String.format(ResManager.loadKDString("提示收票状态未知%s", "QueryDiscountImpl_5", "ebg-note-banks-ccb-ccip", new Object[0]), summary));
                        }
                    }
                }
            }
        }
        return receivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
