/*
 * Checks the result of a payment presentation in two steps. First it queries by the notes' bill
 * numbers and marks the notes from that reply through QueryNoteStatusParser.parseQueryPay. If the
 * first note's status is still neither success nor failure, it then runs a note-status lookup with
 * business type "20".
 */
package kd.ebg.note.banks.abc.dc.service.note.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.abc.dc.service.CommQueryParser;
import kd.ebg.note.banks.abc.dc.service.QueryNoteStatusParser;
import kd.ebg.note.banks.abc.dc.service.QueryNoteStatusUtils;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 提示付款查询
 */
public class QueryPaymentNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款申请查询", "QueryPaymentNoteReceivableImpl_0",
                "ebg-note-banks-abc-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String tranId) {
        List<NoteReceivableInfo> info = request.getNoteReceivableInfos();
        // The query is built only from the notes' bill numbers by
        // CommQueryParser.packQueryPayUseBillNo; tranId is not used.
        return CommQueryParser.packQueryPayUseBillNo(info);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // A reply carrying any one of these five codes counts as success. The failure list is
        // empty, so no reply code is listed as failure here.
        String[] successStatus = {"200005", "200003", "210005", "210003", "000000"}; // 接口返回的成功状态码
        String[] failStatus = new String[0];
        QueryNoteStatusParser.parseQueryPay(noteReceivableInfos, responseStr,
                successStatus, failStatus);
        // 状态未确定为成功或失败时，再查询银行票据状态
        if(null == noteReceivableInfos.get(0).getStatus() || PaymentState.SUCCESS.getId() != noteReceivableInfos.get(0).getStatus()
                && PaymentState.FAIL.getId() != noteReceivableInfos.get(0).getStatus()){
            // 提示付款查询
            String bizType = "20";
            // Runs when the first note's status is null, or when it is neither SUCCESS nor FAIL.
            // Because && binds tighter than ||, the null test short-circuits before the id
            // comparisons. The same list is returned after this lookup.
            QueryNoteStatusUtils.setNoteStatus(noteReceivableInfos, bizType);
        }
        return noteReceivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
