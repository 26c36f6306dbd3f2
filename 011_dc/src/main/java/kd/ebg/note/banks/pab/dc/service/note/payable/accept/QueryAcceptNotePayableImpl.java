/*
 * Queries the outcome of earlier prompt-acceptance submissions. pack passes the request's bills to
 * QueryUtil.packerPayable, and parse lets QueryUtil.parserPayable update those same bill objects
 * from the response.
 */
package kd.ebg.note.banks.pab.dc.service.note.payable.accept;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.pab.dc.service.note.util.QueryUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryAcceptNotePayableImpl extends AbstractQueryNotePayableImpl {

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // P70005 identifies this query, separate from the P70101 used by the submit side.
        return "P70005";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑查询","QueryAcceptNotePayableImpl_0","ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String pack(BankNotePayableRequest request, String continueFlag) {
        NotePayableInfo[] infos=request.getNotePayableInfosAsArray();
        return QueryUtil.packerPayable(infos);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        // The states are written into the request's own NotePayableInfo objects, so the list
        // returned is the one passed in.
        QueryUtil.parserPayable(infos, responseStr);
        return infos;
    }

}
