/*
 * Builds and reads the bank submission that pays a receivable note, handling one note per call.
 * pack takes only the first note of the request and writes a Transaction XML message with header
 * code P1CPEN011 and a single G_GROUP entry. parse checks the response in two layers. First it
 * checks the front-end reply, then the bank reply carried inside it. It then sets the state of
 * every note in the request's list. QueryPaymentImpl, returned by defaultQueryClass, is the query
 * side that follows up on these submissions.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonPacker;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.common.core.utils.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class PaymentImpl extends AbstractNoteReceivableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }

    /**
     * Points the framework to QueryPaymentImpl for later status polling of payments submitted
     * through pack.
     */
    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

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
     * Only element 0 of the note array is read, so an empty request fails with
     * ArrayIndexOutOfBoundsException. The header and the common entity each get their own fresh
     * value from Sequence.genSequence. The second parameter is not read.
     */
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String s) {
        NoteReceivableInfo[] noteReceivableInfos = bankNoteReceivableRequest.getNoteReceivableInfosAsArray();

        // 组装报文

        Element root = new Element("Transaction");
        //交易体
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        //请求头
        Element headr = CommonPacker.packCommonHeader("P1CPEN011", Sequence.genSequence());
        //请求报文
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");

        // The body element was attached to root when it was created, so the header added next
        // comes after Transaction_Body among root's children.
        JDomExtUtils.addChild(body,common);
        root.addContent(headr);
        // Count 1 and serial 1 match the single G_GROUP built below.
        JDomExtUtils.addChildCDData(common, "Txn_Tdnum", "1");
        // Because only one bill is sent, the total amount equals that bill's applied amount
        // written as Bl_Aply_Amt further down.
        JDomExtUtils.addChildCDData(common, "Bl_Tamt", noteReceivableInfos[0].getAmount().toString());
        Element grpElement = JDomExtUtils.addChild(common, "G_GROUP");
        JDomExtUtils.addChildCDData(grpElement, "Txn_SN", "1");
        JDomExtUtils.addChildCDData(grpElement, "Bill_No", noteReceivableInfos[0].getBillNo());

        //数字票据无批次号,没有九位以上的批次号默认填0
        String grdBag = noteReceivableInfos[0].getGrdBag();
        // A note with no grdBag (for example null or "") gets a range of 0 to 0. A note with a
        // grdBag sends its own start and end numbers.
        if (StringUtils.isEmpty(grdBag)) {
            JDomExtUtils.addChildCDData(grpElement, "SbBll_Rng_Strt_SN", "0");
            JDomExtUtils.addChildCDData(grpElement, "SbBll_Rng_End_SN", "0");
        } else {
            JDomExtUtils.addChildCDData(grpElement, "SbBll_Rng_Strt_SN", noteReceivableInfos[0].getStartNo());
            JDomExtUtils.addChildCDData(grpElement, "SbBll_Rng_End_SN", noteReceivableInfos[0].getEndNo());
        }

        JDomExtUtils.addChildCDData(grpElement, "Bl_Aply_Amt", noteReceivableInfos[0].getAmount().toString());
        JDomExtUtils.addChildCDData(grpElement, "Aply_Psn_AccNo", noteReceivableInfos[0].getDrawerAccNo());
        JDomExtUtils.addChildCDData(grpElement, "Bl_Aply_Psn_AccNm", noteReceivableInfos[0].getDrawerAccName());
        JDomExtUtils.addChildCDData(grpElement, "Aply_Psn_DepBnk_BrNo", noteReceivableInfos[0].getDrawerBankCnaps());
        JDomExtUtils.addChildCDData(grpElement, "Bl_Aply_Psn_Rmrk", noteReceivableInfos[0].getExplanation());
        // These settlement and signing codes are fixed literals, sent unchanged for every note.
        JDomExtUtils.addChildCDData(grpElement, "Bl_Prtc_SgnSl_MtdCd", "PS01");
        JDomExtUtils.addChildCDData(grpElement, "Bl_Prtc_Elc_Sgn", "");
        JDomExtUtils.addChildCDData(grpElement, "ExgBill_Plc_StlMd", "ST01");
        JDomExtUtils.addChildCDData(grpElement, "ExgBill_Plc_Clrg_Tp", "CT01");

        // The text is serialized in the charset of the current request context, the same charset
        // parse uses to read the bank reply.
        String xml = JDomExtUtils.root2String(root, RequestContextUtils.getCharset());


        return xml;
    }

    /**
     * The states of the request's own list are set, and that same list is returned.
     */
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String s) {
        List<NoteReceivableInfo> notePayableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        String frontXml = s;
        CCBHCBankResponse ccbhcBankResponse = CommonParser.getFrontResponse(frontXml);
        // A failed front-end reply aborts with a service exception carrying its code and message,
        // and no note state is touched.
        if (!ccbhcBankResponse.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("星河前置机返回异常。%1$s %2$s", "PaymentImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]), new Object[]{ccbhcBankResponse.getResponseCode(), ccbhcBankResponse.getResponseMessage()}));
        }
        String message = ccbhcBankResponse.getBankMsg();
        CCBHCBankResponse preBankResponse = CommonParser.getBankPreResponse(message);
        // If the inner bank reply is not a success, every note is marked UNKNOWN rather than FAIL,
        // keeping the bank's code and message.
        if (!preBankResponse.isSuccess()) {
            EBGNoteReceivableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, preBankResponse.getResponseCode(), preBankResponse.getResponseMessage());
        } else {

            // The bank message is parsed as XML only after the pre-check succeeds, then read from
            // Transaction_Body/response.
            Element root = JDomExtUtils.string2Root(message, RequestContextUtils.getCharset());
            Element bodyElement = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element rspElement = JDomExtUtils.getChildElement(bodyElement, "response");
            List<Element> grps = rspElement.getChildren("G_GROUP");
            // Each G_GROUP writes its TxnSrlNo as the batch number and sets SUBMITED on all notes.
            // With several groups the last one wins, and with none the notes keep their prior
            // state.
            for (Element grpElement : grps) {
                String txnSerialNo = grpElement.getChildText("TxnSrlNo");
                EBGNoteReceivableUtils.setNoteBatchNo(notePayableInfos, txnSerialNo);
                EBGNoteReceivableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, preBankResponse.getResponseCode(),
                        String.format(ResManager.loadKDString("提交银行成功%s", "PaymentImpl_1", "ebg-note-banks-ccb-ccip", new Object[0]), preBankResponse.getResponseMessage()));
            }
        }

        return notePayableInfos;

    }

}
