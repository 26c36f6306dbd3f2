/*
 * Asks the bank for the state of a previously submitted receivable-note payment and maps the
 * answer to a payment state. pack builds a Transaction query with header code P1CPEQ528 from the
 * first note only. It sends the note's draft type, bill number, sub-bill range and submit date.
 * parse runs the same two checks as PaymentImpl: the front-end reply first, then the inner bank
 * reply. It then looks through the returned BkPjxx_GRP entries for the one whose serial number
 * equals the first note's Obssid. That entry's status code decides the state set on every note in
 * the list.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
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

public class QueryPaymentImpl extends AbstractQueryNoteReceivableImpl {

    @Override
    public String getDeveloper() {
        return null;
    }

    //交易功能码
    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    /**
     * Returns false for every note info.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    /**
     * The second parameter is not read. The header and the common entity each draw a separate
     * Sequence value.
     */
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String s) {

        NoteReceivableInfo[] noteReceivableInfos = bankNoteReceivableRequest.getNoteReceivableInfosAsArray();

        RequestContextUtils.getRequestContext().getAcnt();
        // Only element 0 is queried, so an empty request fails with
        // ArrayIndexOutOfBoundsException.
        NoteReceivableInfo noteReceivableInfo = noteReceivableInfos[0];

        // 组装报文
        Element root = new Element("Transaction");
        //交易体
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        //请求头
        Element headr = CommonPacker.packCommonHeader("P1CPEQ528", Sequence.genSequence());
        //请求报文
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");

        JDomUtils.addChild(body, common);
        // Transaction_Body was attached first, so the header follows it under root.
        root.addContent(headr);

        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", noteReceivableInfo.getDraftType());
        JDomExtUtils.addChildCDData(common, "Bill_No", noteReceivableInfo.getBillNo());

        //数字票据无批次号,没有九位以上的批次号默认填0
        String grdBag = noteReceivableInfo.getGrdBag();
        // As in the payment request, a note without grdBag sends range 0 to 0, otherwise its own
        // start and end numbers.
        if (StringUtils.isEmpty(grdBag)) {
            JDomExtUtils.addChildCDData(common, "SbBll_Rng_Strt_SN", "0");
            JDomExtUtils.addChildCDData(common, "SbBll_Rng_End_SN", "0");
        } else {
            JDomExtUtils.addChildCDData(common, "SbBll_Rng_Strt_SN", noteReceivableInfo.getStartNo());
            JDomExtUtils.addChildCDData(common, "SbBll_Rng_End_SN", noteReceivableInfo.getEndNo());
        }

        // Start and end dates are both the submit-success date, so the query window is that one
        // day.
        JDomExtUtils.addChildCDData(common, "Enqr_StDt", LocalDateUtil.formatDate(noteReceivableInfo.getSubmitSuccessTime()));
        JDomExtUtils.addChildCDData(common, "QRY_END_DT", LocalDateUtil.formatDate(noteReceivableInfo.getSubmitSuccessTime()));
        String xml = JDomExtUtils.root2String(root, RequestContextUtils.getCharset());


        return xml;
    }

    /**
     * The request's own list is updated in place and returned.
     */
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String s) {
        List<NoteReceivableInfo> notePayableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        String frontXml = s;
        CCBHCBankResponse ccbhcBankResponse = CommonParser.getFrontResponse(frontXml);
        // A front-end failure throws a service exception with no state change.
        if (!ccbhcBankResponse.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("星河前置机返回异常。%1$s %2$s", "QueryPaymentImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]), new Object[]{ccbhcBankResponse.getResponseCode(), ccbhcBankResponse.getResponseMessage()}));
        }

        String message = ccbhcBankResponse.getBankMsg();
        CCBHCBankResponse preBankResponse = CommonParser.getBankPreResponse(message);
        // A failed inner bank reply marks all notes UNKNOWN with the bank's code and message.
        if (!preBankResponse.isSuccess()) {
            EBGNoteReceivableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, preBankResponse.getResponseCode(), preBankResponse.getResponseMessage());
        } else {
            Element root = JDomExtUtils.string2Root(message, RequestContextUtils.getCharset());
            Element bodyElement = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element rspElement = JDomExtUtils.getChildElement(bodyElement, "response");

            // Each BkPjxx_GRP is one status record. Only the record matched below is used.
            List<Element> grpElements = rspElement.getChildren("BkPjxx_GRP");

            // Matching uses the first note's Obssid, but the resulting state is applied to the
            // whole list.
            NoteReceivableInfo noteReceivableInfo = notePayableInfos.get(0);

            for (Element elem : grpElements) {

                String txnSerialno = JDomUtils.getChildTextTrim(elem, "TxnSrlNo");
                // Records whose TxnSrlNo differs from the Obssid are skipped. If none match, the
                // notes keep their prior state.
                if (!txnSerialno.equals(noteReceivableInfo.getObssid())) {
                    continue;
                }

                String code = JDomUtils.getChildTextTrim(elem, "TRN_ST_CD");
                String message1 = JDomUtils.getChildTextTrim(elem, "Txn_RsltCmnt");
                // Status codes are compared as exact strings. For example, code "14" gives
                // SUCCESS, while code "04" with comment "abc" gives SUBMITED with the loaded text
                // followed by "abc".
                if (code.equals("14")) {
                    EBGNoteReceivableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS, code, ResManager.loadKDString("签收成功", "QueryPaymentImpl_1", "ebg-note-banks-ccb-ccip", new Object[0]));
                } else if (code.equals("04")) {
                    EBGNoteReceivableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, code, String.format(ResManager.loadKDString("待签收%s", "QueryPaymentImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]), message1));
                } else if (code.equals("20") || code.equals("21") || code.equals("22") || code.equals("23") || code.equals("24") || code.equals("25")) {
                    EBGNoteReceivableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, code, message1);
                } else if (code.equals("15")) {
                    EBGNoteReceivableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, code, ResManager.loadKDString("签收方驳回", "QueryPaymentImpl_3", "ebg-note-banks-ccb-ccip", new Object[0]));
                } else if (code.equals("02") || code.equals("01") || code.equals("00") || code.equals("10") || code.equals("20")) {
                    EBGNoteReceivableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, code, ResManager.loadKDString("银行已接收", "QueryPaymentImpl_4", "ebg-note-banks-ccb-ccip", new Object[0]));
                } else {
                    EBGNoteReceivableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, code, String.format(ResManager.loadKDString("票状态未知%s", "QueryPaymentImpl_5", "ebg-note-banks-ccb-ccip", new Object[0]), message1));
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
