/*
 * Submits a prompt-payment request (biz code 420304) for one receivable note and reads the bank's
 * immediate reply. pack builds the header from the biz code and detail sequence id. The body holds
 * the account, note number, purpose, a fixed settlement mark and an empty reason, all serialized
 * with the request charset. parse treats "0000" as SUBMITED and every other code as UNKNOWN. The
 * final outcome is left to QueryPaymentNoteReceivableImpl, named by defaultQueryClass.
 */
package kd.ebg.note.banks.bocom.dc.service.note.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class PaymentNoteReceivableImpl extends AbstractNoteReceivableImpl {

    @Override
    public long getBankInterval() {

        return 0;
    }

    @Override
    public int getBatchSize() {

        // One note per request, because pack reads only the first element of the list.
        return 1;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPaymentNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "420304";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("收票处理-提示付款（420304）",
                "PaymentNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {

        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);

        Element root = BOCOM_DC_NotePacker.packRootForNote(getBizCode(), receivableInfo.getDetailSeqId());
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "QryAcct", receivableInfo.getDrawerAccNo());//企业账号
        JDomUtils.addChild(body, "IdNb", receivableInfo.getBillNo());//票据号码
        // SttlmMk is always the literal SM01 and never comes from the note.
        JDomUtils.addChild(body, "SttlmMk", "SM01");
        JDomUtils.addChild(body, "Rmk", receivableInfo.getExplanation());//用途
        // The reason element is always present but sent empty.
        JDomUtils.addChild(body, "Rsn", "");//理由
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element responseRoot = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(responseRoot);
        // This class has no failure branch, unlike the endorsement code: any code other than
        // "0000" becomes UNKNOWN with a manual-check message. Unlike EndorseNoteReceivableImpl, no
        // req_no is copied onto the notes here.
        if ("0000".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回非正常状态码，需要人工确认交易状态", "PaymentNoteReceivableImpl_1", "ebg-note-banks-bocom-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
        }

        return noteReceivableInfos;
    }

}
