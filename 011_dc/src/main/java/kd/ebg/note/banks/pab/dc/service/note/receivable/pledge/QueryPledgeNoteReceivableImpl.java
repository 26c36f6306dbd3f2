/*
 * Follow-up status query under biz code P70005 for pledges sent by PledgeNoteReceivableImpl.
 * Packing and parsing are both delegated to QueryUtil's shared receivable helpers, which the
 * sign-in query uses in the same way. As a result, the two query classes differ only in the text
 * returned by getBizDesc.
 */
package kd.ebg.note.banks.pab.dc.service.note.receivable.pledge;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.pab.dc.service.note.util.QueryUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class QueryPledgeNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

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
        return ResManager.loadKDString("结果查询", "QueryPledgeNoteReceivableImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    public String pack(BankNoteReceivableRequest request, String str) {
        NoteReceivableInfo[] infos = request.getNoteReceivableInfosAsArray();
        // Every note in the request goes into the query packet, not just the first one as on the
        // submitting side.
        return QueryUtil.packerReceivable(infos);
    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String str) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        // parserReceivable updates the passed list in place, and that same list object is
        // returned.
        QueryUtil.parserReceivable(infos, str);
        return infos;
    }


    @Override
    public int getBatchSize() {
        return 0;
    }
}
