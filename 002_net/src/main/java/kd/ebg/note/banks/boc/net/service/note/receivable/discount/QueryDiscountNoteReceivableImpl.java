/*
 * Checks the bank-side status of submitted discount applications, using the same b2e0113 query
 * transaction as the withdrawal query. Both packing and parsing are handed to QueryNoteStatus with
 * the code "011". The parser also gets the "note_discount" label and sets the infos' states in
 * place, so parse only returns the request's own list.
 */
package kd.ebg.note.banks.boc.net.service.note.receivable.discount;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.boc.net.service.note.QueryNoteStatus;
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
        return "b2e0113";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("贴现申请查询", "QueryDiscountNoteReceivableImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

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
        // The withdrawal query passes "032" to this same packer; this one passes "011" together
        // with the account number.
        return new QueryNoteStatus().queryNoteReceivableStatusPacker(request.getNoteReceivableInfos(), "011", accno);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        QueryNoteStatus queryNoteStatus = new QueryNoteStatus();
        queryNoteStatus.queryNodeReceivableStatusParser(noteReceivableInfos, responseStr, "011", "note_discount");
        return noteReceivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

}
