/*
 * Checks the result of a signing operation. It queries by the notes' bill numbers, then parses the
 * reply with both the success and failure code lists empty. A follow-up note-status lookup runs
 * for the first note when its status is still open and isRejectSign is false for it. Unlike the
 * payment query, this lookup passes the note's own operation code as the business type, together
 * with the full account number of the context account.
 */
package kd.ebg.note.banks.abc.dc.service.note.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.note.banks.abc.dc.service.CommQueryParser;
import kd.ebg.note.banks.abc.dc.service.QueryNoteStatusParser;
import kd.ebg.note.banks.abc.dc.service.QueryNoteStatusUtils;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 通用签收查询
 */
public class QuerySigninNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "b2e0115";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("签收操作记录查询(b2e0115)", "QuerySigninNoteReceivableImpl_0",
                "ebg-note-banks-abc-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String tranId) {
        List<NoteReceivableInfo> info = request.getNoteReceivableInfos();
        // The query is built from the notes' bill numbers through
        // CommQueryParser.packQueryPayUseBillNo; tranId is unused.
        return CommQueryParser.packQueryPayUseBillNo(info);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // Both code lists are empty, so no reply code is named as success or failure in this call;
        // the status test below decides whether the follow-up lookup is needed.
        String[] successStatus = new String[0];
        String[] failStatus = new String[0];
        QueryNoteStatusParser.parseQueryPay(noteReceivableInfos, responseStr,
                successStatus, failStatus);
        // 状态未确定为成功或失败且未拒签时，再查询银行票据状态
        if((null == noteReceivableInfos.get(0).getStatus() || PaymentState.SUCCESS.getId() != noteReceivableInfos.get(0).getStatus()
                && PaymentState.FAIL.getId() != noteReceivableInfos.get(0).getStatus()) && !QueryNoteStatusParser.isRejectSign(noteReceivableInfos.get(0))){
            // Reached when the first note's status is null or neither SUCCESS nor FAIL, and the
            // note is not a rejected signing. The parentheses group the two status cases so that
            // the reject check applies to both.
            String bizType = noteReceivableInfos.get(0).getOperationCode();
            BankAcnt bankAcnt = RequestContextUtils.getRequestContext().getAcnt();
            // The account number comes from AcntNumberHelper.getFullAccNo on the context account,
            // so a request context with an account is required for this lookup.
            String accNo = AcntNumberHelper.getFullAccNo(bankAcnt);
            QueryNoteStatusUtils.setNoteStatus(noteReceivableInfos, bizType, accNo);
        }
       
        return noteReceivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
