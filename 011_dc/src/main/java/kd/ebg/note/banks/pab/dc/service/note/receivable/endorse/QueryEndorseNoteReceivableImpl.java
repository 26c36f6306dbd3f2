/*
 * Packs and parses the status query that follows an endorsement submitted by
 * EndorseNoteReceivableImpl. Both steps are delegated to QueryUtil under business code P70005,
 * sharing that logic with the payment query.
 */
package kd.ebg.note.banks.pab.dc.service.note.receivable.endorse;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.pab.dc.service.note.util.QueryUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 背书查询
 */
public class QueryEndorseNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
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
        return ResManager.loadKDString("背书转让查询", "QueryEndorseNoteReceivableImpl_0", "ebg-note-banks-boc-net");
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
     * The request's own list is passed to QueryUtil.parserReceivable and returned as is, so
     * statuses arrive only through changes made to those entries.
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        QueryUtil.parserReceivable(infos,responseStr);
        return infos;
    }

    /**
     * Returns 0, whereas the endorsement it follows returns 1.
     */
    @Override
    public int getBatchSize() {
        return 0;
    }
}
