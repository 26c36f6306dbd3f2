/*
 * Looks up the result of a P70104 discount application through the bank's P70005 query. pack hands
 * every info in the request to QueryUtil.packerReceivable as an array. parse lets
 * QueryUtil.parserReceivable update those same infos from the reply and then returns the request's
 * list.
 */
package kd.ebg.note.banks.pab.dc.service.note.receivable.discount;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.pab.dc.service.note.util.QueryUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class QueryDiscountNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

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
        return ResManager.loadKDString("贴现申请查询","QueryDiscountNoteReceivableImpl_0",
                "ebg-note-banks-boc-net",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every info, so all discount queries routed here are handled the same way.
        return  true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        // The whole array goes to QueryUtil unchanged.
        NoteReceivableInfo[] infos = request.getNoteReceivableInfosAsArray();
        return QueryUtil.packerReceivable(infos);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String rspStr) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        QueryUtil.parserReceivable(infos,rspStr);
        return infos;
    }

    @Override
    public int getBatchSize() {
        // Returns 0, unlike the value of 1 used by the submitting class.
        return 0;
    }
}
