/*
 * Status query that follows up endorsements submitted by EndorseNoteReceivableImpl. pack and parse
 * both delegate to QueryNoteStatus with the type code "010", and parse also passes the tag
 * "note_endorse". The parser updates the request's note list in place, and that same list is
 * returned.
 */
package kd.ebg.note.banks.boc.net.service.note.receivable.endorse;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.boc.net.service.note.QueryNoteStatus;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class QueryEndorseNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // This code is shared with the prompt-payment query. The two differ only in the type code
        // and tag they pass to QueryNoteStatus.
        return "b2e0113";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("背书转让查询","QueryEndorseNoteReceivableImpl_0","ebg-note-banks-boc-net",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every note.
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {

        // The query is scoped to the request's account as well as its notes.
        String accno =request.getAcnt().getAccNo();
        return new QueryNoteStatus().queryNoteReceivableStatusPacker(request.getNoteReceivableInfos(), "010",accno);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {

        QueryNoteStatus queryNoteStatus = new QueryNoteStatus();
        // The return value is ignored. Results come from the notes that the parser changed inside
        // the request list.
        queryNoteStatus.queryNodeReceivableStatusParser(request.getNoteReceivableInfos(), responseStr, "010","note_endorse");
        return request.getNoteReceivableInfos();
    }

    /**
     * Returns 0, while the submitting class returns 1.
     */
    @Override
    public int getBatchSize() {
        return 0;
    }
}
