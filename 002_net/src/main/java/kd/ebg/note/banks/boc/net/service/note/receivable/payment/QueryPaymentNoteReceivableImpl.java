/*
 * Status query that follows up prompt-payment requests sent by PaymentNoteReceivableImpl. pack and
 * parse both delegate to QueryNoteStatus with the type code "020", and parse also passes the tag
 * "present_payment". The parser updates the request's notes in place, and that list is returned.
 */
package kd.ebg.note.banks.boc.net.service.note.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.boc.net.service.note.QueryNoteStatus;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class QueryPaymentNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // This code is shared with the endorsement query. Only the "020" type code and the tag
        // tell the two apart.
        return "b2e0113";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款申请查询", "QueryPaymentNoteReceivableImpl_0", "ebg-note-banks-boc-net", new Object[0]);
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

        // The query covers the request's account together with all of its notes.
        String accno =request.getAcnt().getAccNo();
        return new QueryNoteStatus().queryNoteReceivableStatusPacker(request.getNoteReceivableInfos(), "020",accno);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {

        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        QueryNoteStatus queryNoteStatus = new QueryNoteStatus();
        // The parser's result is not used. State is read from the same list objects after the
        // call.
        queryNoteStatus.queryNodeReceivableStatusParser(noteReceivableInfos, responseStr, "020","present_payment");


        return noteReceivableInfos;
    }

    /**
     * Returns 0, unlike the submitting class, which returns 1.
     */
    @Override
    public int getBatchSize() {
        return 0;
    }
}
