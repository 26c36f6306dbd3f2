/*
 * Follow-up status query under biz code P70005 for sign-ins sent by SigninNoteReceivableImpl. It
 * packs and parses exactly as QueryPledgeNoteReceivableImpl does, through QueryUtil's shared
 * helpers. The two classes differ only in the description that getBizDesc returns.
 */
package kd.ebg.note.banks.pab.dc.service.note.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.pab.dc.service.note.util.QueryUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class QuerySigninNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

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
        return ResManager.loadKDString("签收操作记录查询(P70005)", "QuerySigninNoteReceivableImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    public String pack(BankNoteReceivableRequest request, String str) {
        NoteReceivableInfo[] infos = request.getNoteReceivableInfosAsArray();
        // All notes in the request are passed to QueryUtil together, not only infos[0].
        return QueryUtil.packerReceivable(infos);
    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String str) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        // Results are written into the request's own info objects, and the returned list is that
        // same list.
        QueryUtil.parserReceivable(infos, str);
        return infos;
    }
    
    @Override
    public int getBatchSize() {
        return 0;
    }


}
