/*
 * Queries pledge results by passing the work to QueryNoteStatus. pack builds the query from the
 * request's notes with the code "018" and the account number. parse hands the response to the
 * matching parser with "018" and "note_pledge", which updates the request's note objects, and the
 * same list is returned.
 */
package kd.ebg.note.banks.boc.net.service.note.receivable.pledge;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.boc.net.service.note.QueryNoteStatus;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 电票质押结果查询
 */
public class QueryPledgeNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    @Override
    public String getDeveloper() {
        return "";
    }

    /**
     * 交易代码
     */
    @Override
    public String getBizCode() {
        return "b2e0113";
    }

    /**
     * 交易描述
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("结果查询","QueryPledgeNoteReceivableImpl_0","ebg-note-banks-boc-net",new Object[0]);
    }

    /**
     * 银行版本
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        String accno = request.getAcnt().getAccNo();
        return new QueryNoteStatus().queryNoteReceivableStatusPacker(request.getNoteReceivableInfos(), "018", accno);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        QueryNoteStatus queryNoteStatus = new QueryNoteStatus();
        // The parser's return value is not kept; results are read back from the request's own list
        // of notes.
        queryNoteStatus.queryNodeReceivableStatusParser(request.getNoteReceivableInfos(), responseStr, "018", "note_pledge");
        return request.getNoteReceivableInfos();
    }

    @Override
    public int getBatchSize() {
        // Batch size here is 0, while the pledge submission uses 1.
        return 0;
    }

}
