/*
 * Sends a cancellation (action DLBCMACX) for a payable note and records whether the bank took it.
 * pack maps the first note's operation code to the transaction type being withdrawn. It then asks
 * GetSeqnoPayable for a sequence value for that transaction and throws when the value is empty.
 * That value goes out as bussqNo alongside the note's ids. parse sets all notes to SUBMITED or
 * UNKNOWN from the response code, leaving the final result to QueryCancleNotePayableImpl.
 */
package kd.ebg.note.banks.citic.dc.service.note.payable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.ParserProxy;
import kd.ebg.note.banks.citic.dc.service.note.status.GetSeqnoPayable;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class CancleNotePayableImpl extends AbstractNotePayableImpl {
    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        // One note per batch, because pack reads only element 0 of the note list.
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // The cancel's outcome is polled through QueryCancleNotePayableImpl, which rebuilds the
        // same transaction type from the operation code.
        return QueryCancleNotePayableImpl.class;
    }
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "DLBCMACX";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付撤销", "CancleNotePayableImpl_0", "ebg-note-banks-citic-dc",
                new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        String code = notePayableInfos.get(0).getOperationCode();
        String transtype = null;
        String reqCode = null;
        // Code 03 selects DLTSSPCX and code 02 selects DLTSCDCX. Any other code leaves transtype
        // null, and that null is passed both to GetSeqnoPayable and into reqCode.
        if ("03".equals(code)) {
            transtype = "DLTSSPCX";
        } else if ("02".equals(code)) {
            transtype = "DLTSCDCX";
        }
        GetSeqnoPayable getSeqnoPayable = new GetSeqnoPayable();
        // The returned string is used twice: it decides whether the cancel may go ahead, and it is
        // sent as bussqNo.
        String flag = getSeqnoPayable.checkStatus(notePayableInfos.get(0),transtype);
        // An empty result stops the cancel with a service exception before any XML is built.
        if(StringUtils.isEmpty(flag)) {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("可撤回接口返回该票不能撤销", "CancleNotePayableImpl_1", "ebg-note-banks-citic-dc",
                            new Object[0]));

        }
        Element root = new Element("stream");
        JDomUtils.addChild(root, "action", "DLBCMACX");
        JDomUtils.addChild(root, "userName",
                RequestContextUtils.getBankParameterValue("username"));
        // reqCode names the transaction being withdrawn, while action stays DLBCMACX for both
        // kinds.
        JDomUtils.addChild(root, "reqCode", transtype);
        // clientID is the batch sequence id that QueryCancleNotePayableImpl later checks and
        // queries by.
        JDomUtils.addChild(root, "clientID", notePayableInfos.get(0).getBankBatchSeqId());
        JDomUtils.addChild(root, "accountNo", notePayableInfos.get(0).getDrawerAccNo());
        JDomUtils.addChild(root, "billNo", notePayableInfos.get(0).getBillNo());
        JDomUtils.addChild(root, "bussqNo", flag);
        JDomUtils.addChild(root, "memo", notePayableInfos.get(0).getExplanation());
        JDomUtils.addChild(root, "preFlg", "0");
        JDomUtils.addChild(root,  "preDate", "");
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = ParserProxy.parseResponeCode(root);
        // Only code AAAAAAA counts as accepted. Any other code leaves all notes UNKNOWN with the
        // bank's code and message.
        if (!"AAAAAAA".equals(rsp.getResponseCode())){
            EBGNotePayableUtils.setPaymentState(notePayableInfoList, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        }else{
            // Unlike the accept flow, the success message here is empty and only the response code
            // is recorded.
            EBGNotePayableUtils.setPaymentState(notePayableInfoList, PaymentState.SUBMITED,
                    rsp.getResponseCode(), "");
        }
        return notePayableInfoList;


    }

}
