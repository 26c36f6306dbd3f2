/*
 * Submits a payable-note revocation to the bank as action DLWYTHSQ, after a pre-check that the
 * note may be operated on. pack builds a stream XML from the first info and the configured
 * username. parse records only whether the bank accepted the submission. The final result is left
 * to QueryRevocationNotePayableImpl, returned by defaultQueryClass, which queries with the same
 * clientID.
 */
package kd.ebg.note.banks.citic.dc.service.note.payable.revocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.ParserProxy;
import kd.ebg.note.banks.citic.dc.service.note.status.CheckOperatePayable;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class RevocationNotePayableImpl extends AbstractNotePayableImpl {
    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // This is the follow-up status query for this operation. Its pack reuses the bank batch
        // sequence id sent here as clientID.
        return  QueryRevocationNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The same code is written as the action in pack and sent by the query class as reqCode,
        // so all three must change together.
        return "DLWYTHSQ";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // The pre-check runs before any XML is built. When it returns false, submission stops with
        // a service exception asking for manual confirmation of the note state.
        boolean flag = new CheckOperatePayable().checkStatus(notePayableInfos.get(0), "DLWYTHSQ");
        if(!flag) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可操作票据查询返回无法撤票，请人工确认票据状态",
                    "RevocationNotePayableImpl_0",
                    "ebg-note-banks-citic-dc",
                    new Object[0]));
        }
        Element root = new Element("stream");
        JDomUtils.addChild(root, "action", "DLWYTHSQ");
        JDomUtils.addChild(root, "userName",RequestContextUtils.getBankParameterValue("username"));
        // clientID is the first info's bank batch sequence id, and the query class later sends
        // this same value to find the transaction.
        JDomUtils.addChild(root, "clientID", notePayableInfos.get(0).getBankBatchSeqId());
        JDomUtils.addChild(root, "accountNo", notePayableInfos.get(0).getDrawerAccNo());
        JDomUtils.addChild(root, "billNo", notePayableInfos.get(0).getBillNo());
        JDomUtils.addChild(root, "memo", notePayableInfos.get(0).getExplanation());
        // preFlg 0 with an empty preDate is sent on every request; the receivable cancel request
        // sends the same pair.
        JDomUtils.addChild(root, "preFlg", "0");
        JDomUtils.addChild(root, "preDate", "");
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = ParserProxy.parseResponeCode(root);
        if(!"AAAAAAA".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfoList, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        }else{
            // Acceptance only marks the list SUBMITED, with a localized note that submission
            // succeeded; the final result comes from the query class. Any other code gives UNKNOWN
            // with the bank's code and message.
            EBGNotePayableUtils.setPaymentState(notePayableInfoList, PaymentState.SUBMITED, rsp.getResponseCode(),
                    ResManager.loadKDString("撤票提交银行成功", "RevocationNotePayableImpl_1", "ebg-note-banks-citic-dc", new Object[0]));
        }
        return notePayableInfoList;
    }
}
