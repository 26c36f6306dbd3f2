/*
 * Submits a DLTSSPSQ request for one note payable and leaves the final outcome to
 * QueryReceiveNotePayableImpl, which defaultQueryClass returns. pack first asks
 * CheckOperatePayable whether the first item may take this action. Only then does it build a
 * stream XML element from the bank username parameter and the item's batch sequence id, drawer
 * account, bill number and explanation, serialised in the request charset. parse only confirms
 * acceptance: it sets SUBMITED or UNKNOWN, never SUCCESS or FAIL.
 */
package kd.ebg.note.banks.citic.dc.service.note.payable.receive;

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

public class ReceiveNotePayableImpl extends AbstractNotePayableImpl {

    @Override
    public long getBankInterval() {
        return 0;
    }

    /**
     * A batch size of 1 matches pack and parse, which read only the first NotePayableInfo of the
     * request.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryReceiveNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "DLTSSPSQ";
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
    public String pack(BankNotePayableRequest bankNotePayableRequest, String tranSeqId) {
        List<NotePayableInfo> notePayableInfoList = bankNotePayableRequest.getNotePayableInfoList();

        // The check runs before any XML is built. A false result throws a service exception
        // telling the user to confirm with the bank, so nothing is sent.
        boolean flag = new CheckOperatePayable().checkStatus(notePayableInfoList.get(0), "DLTSSPSQ");

        if (flag) {
            Element root = new Element("stream");
            JDomUtils.addChild(root, "action", "DLTSSPSQ");
            JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username"));
            // clientID carries the bank batch sequence id, the same id QueryReceiveNotePayableImpl
            // queries with, which ties the later status query to this submission.
            JDomUtils.addChild(root, "clientID", notePayableInfoList.get(0).getBankBatchSeqId());
            JDomUtils.addChild(root, "accountNo", notePayableInfoList.get(0).getDrawerAccNo());
            JDomUtils.addChild(root, "billNo", notePayableInfoList.get(0).getBillNo());
            JDomUtils.addChild(root, "memo", notePayableInfoList.get(0).getExplanation());
            JDomUtils.addChild(root, "preFlg", "0");
            JDomUtils.addChild(root, "preDate", "");

            String charset = RequestContextUtils.getCharset();
            return JDomUtils.root2String(root, charset);

        }
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可操作票据查询返回无法提示收票，请联系银行确认", "ReceiveNotePayableImpl_0", "ebg-note-banks-citic-dc"));
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspMsg) {
        List<NotePayableInfo> notePayableInfoList = bankNotePayableRequest.getNotePayableInfoList();
        String charset = RequestContextUtils.getCharset();
        Element element = JDomUtils.string2Root(rspMsg, charset);
        BankResponse error = ParserProxy.parseResponeCode(element);
        // Even on AAAAAAA the state is only SUBMITED, with a localized submitted-to-bank message;
        // the follow-up query decides SUCCESS or FAIL.
        if (!"AAAAAAA".equals(error.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfoList, PaymentState.UNKNOWN, error.getResponseCode(), error.getResponseMessage());
        } else {
            EBGNotePayableUtils.setPaymentState(notePayableInfoList, PaymentState.SUBMITED, error.getResponseCode(), ResManager.loadKDString("提示承兑提交银行成功", "ReceiveNotePayableImpl_1", "ebg-note-banks-citic-dc"));
        }


        return notePayableInfoList;
    }
}
