/*
 * Submits an acceptance request for a payable note and records the bank's immediate answer. pack
 * first asks CheckOperatePayable whether the first note may be operated on with code DLTSCDSQ, and
 * throws a service exception if not. It then builds the DLTSCDSQ XML from that note's fields.
 * parse reads the response code through ParserProxy and marks every note in the request SUBMITED
 * or UNKNOWN. The final outcome is left to QueryAcceptNotePayableImpl, which defaultQueryClass
 * names.
 */
package kd.ebg.note.banks.citic.dc.service.note.payable.accept;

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

public class AcceptNotePayableImpl extends AbstractNotePayableImpl {


    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        // One note per batch keeps pack consistent, since pack reads only element 0 of the note
        // list.
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryAcceptNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "DLTSCDSQ";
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
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
//		检查是否可操作票据
        CheckOperatePayable checkOperatePayable = new CheckOperatePayable();
        // The pre-check runs before any XML is built, so a refused note never produces a request
        // string.
        boolean flag = checkOperatePayable.checkStatus(infos.get(0),"DLTSCDSQ");
        if (!flag) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可操作票据查询返回无法提示承兑，请联系银行咨询", "AcceptNotePayableImpl_0", "ebg-note-banks-citic-dc",
                    new Object[0]));

        }
        Element root = new Element("stream");
        JDomUtils.addChild(root, "action", "DLTSCDSQ");
        JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username"));
        // clientID carries the note's bank batch sequence id, and QueryAcceptNotePayableImpl later
        // looks the transaction up by that same id.
        JDomUtils.addChild(root, "clientID", infos.get(0).getBankBatchSeqId());
        JDomUtils.addChild(root, "accountNo", infos.get(0).getDrawerAccNo());
        JDomUtils.addChild(root, "billNo", infos.get(0).getBillNo());
        JDomUtils.addChild(root, "memo", infos.get(0).getExplanation());
        JDomUtils.addChild(root, "preFlg", "0");
        JDomUtils.addChild(root, "preDate", "");
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = ParserProxy.parseResponeCode(root);
        // Only the literal code AAAAAAA counts as accepted. Any other code leaves all notes
        // UNKNOWN, with the bank's own code and message attached.
        if (!"AAAAAAA".equals(rsp.getResponseCode())){
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        }else{
            // SUBMITED only records that the bank took the request. Whether acceptance finished is
            // decided later by the query class.
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED,
                    rsp.getResponseCode(), ResManager.loadKDString("提交银行成功", "AcceptNotePayableImpl_1", "ebg-note-banks-citic-dc",
                            new Object[0]));
        }
        return notePayableInfos;


    }
}
