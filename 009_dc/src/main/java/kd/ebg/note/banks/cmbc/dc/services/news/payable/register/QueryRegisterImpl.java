/*
 * Checks the outcome of a draft issue under B2eNbsDraftIssueQry and, when the issue is found,
 * reads the new note's status in the same call. pack sends a fresh trade id with the note's bank
 * batch id and drawer account. parse sets UNKNOWN or SUCCESS, and on success stores the bill
 * number. It then runs a second exchange through CodelessUtil and doBussiness to get the note and
 * circulation status. Only the first note is read and updated, but the payment state is set on
 * every note in the list.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.payable.register;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cmbc.dc.services.news.CodelessUtil;
import kd.ebg.note.banks.cmbc.dc.services.util.Packer;
import kd.ebg.note.banks.cmbc.dc.services.util.Parser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 出票同步: asks the bank for the issue RegisterImpl sent (by its insId); once the bank names the
 * bill, the issue has succeeded and the note's status is read as the other codeless syncs read it.
 */
public class QueryRegisterImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "B2eNbsDraftIssueQry";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Answers false for every note.
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String s) {
        // One issue per query; its insId is the bank batch id the issue was sent with.
        NotePayableInfo info = bankNotePayableRequest.getNotePayableInfoList().get(0);
        Element root = Packer.createMessageWithHead(getBizCode());
        Element xdataBody = JDomUtils.addChild(root,"xDataBody");
        JDomUtils.addChild(xdataBody,"trnId", Sequence.gen16Sequence());
        JDomUtils.addChild(xdataBody,"insId",info.getBankBatchSeqId());
        // Drawer account and batch id together identify the issue; both come from the note the
        // issue was sent with.
        JDomUtils.addChild(xdataBody,"custAccount",info.getDrawerAccNo());
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String s) {
        List<NotePayableInfo> infos = bankNotePayableRequest.getNotePayableInfoList();
        // The first note receives the bill number and statuses; an empty list throws
        // IndexOutOfBoundsException.
        NotePayableInfo info = infos.get(0);
        Element root = JDomUtils.string2Root(s, RequestContextUtils.getCharset());
        BankResponse rsp = Parser.parseResponse(root);
        // Without an answer naming the bill the outcome stays unknown, and the next sync asks again.
        if (!"0".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else if (-1 != rsp.getResponseMessage().indexOf(ResManager.loadKDString("没有相关的交易记录", "QueryRegisterImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]))) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // JDOM's getChildTextTrim returns null when billNo is absent, and that null is stored
            // and passed on to the status query.
            String billNo = root.getChild("xDataBody").getChildTextTrim("billNo");
            info.setBillNo(billNo);
            // The status query uses the drawer account, the bill number just read, and the note's
            // start and end numbers.
            String query = CodelessUtil.pack4QueryStatus(info.getDrawerAccNo(), billNo, info.getStartNo(), info.getEndNo());
            // The parsed reply is read by position: element 0 becomes the note status and element
            // 1 the circulation status, so parse4QueryStatus must return at least two entries.
            String[] status = CodelessUtil.parse4QueryStatus(doBussiness(query));
            info.setNoteStatus(status[0]);
            info.setCirStatus(status[1]);
            // SUCCESS is set only after both statuses are stored. It carries the issue query's
            // code and message, not the status query's.
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, rsp.getResponseCode(), rsp.getResponseMessage());
        }
        return infos;
    }

    @Override
    public String pack4Detail() {
        Element root = Packer.createMessageWithHead("B2eNbsDraftIssueQry");
        JDomUtils.addChild(root,"xDataBody");
        return null;
    }

    @Override
    public int getBatchSize() {
        // Batch size 0, matching RegisterImpl, which names this class as its query.
        return 0;
    }
}
