/*
 * Packs and parses the status query that follows a payment presentation submitted by
 * PaymentNoteReceivableImpl. Both steps are delegated to QueryUtil under business code P70005, the
 * same calls the endorsement query makes.
 */
package kd.ebg.note.banks.pab.dc.service.note.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.pab.dc.service.note.util.QueryUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 提示付款申请查询
 */
public class QueryPaymentNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "P70005";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款申请查询", "QueryPaymentNoteReceivableImpl_0", "ebg-note-banks-boc-net");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    /**
     * Passes the whole note array to QueryUtil.packerReceivable rather than only the first entry.
     */
    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo[] infos = request.getNoteReceivableInfosAsArray();
        return QueryUtil.packerReceivable(infos);
    }

    /**
     * The request's list is filled in by QueryUtil.parserReceivable and returned unchanged as a
     * reference, so statuses live on those entries.
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        QueryUtil.parserReceivable(infos, responseStr);
        return infos;
    }

    /**
     * Returns 0, whereas the payment presentation it follows returns 1.
     */
    @Override
    public int getBatchSize() {
        return 0;
    }


}
