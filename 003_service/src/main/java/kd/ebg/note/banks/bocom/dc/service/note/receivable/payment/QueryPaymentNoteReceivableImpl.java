/*
 * Checks the outcome of prompt-payment requests. pack hands the request's notes and the fixed
 * value "020000" to BOCOM_DC_NotePacker.packQueryPay. parse lets BOCOM_DC_NoteParser.parseQueryPay
 * update those same notes in place and returns the list unchanged. No status override is applied
 * afterwards, unlike in the endorsement query.
 */
package kd.ebg.note.banks.bocom.dc.service.note.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NoteParser;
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
        return "420105";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款申请查询", "QueryPaymentNoteReceivableImpl_0", "ebg-note-banks-bocom-dc",
                new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        // The whole note list is passed, not just the first element, so packQueryPay decides how
        // many notes go into the request.
        return BOCOM_DC_NotePacker.packQueryPay(request.getNoteReceivableInfos(), "020000");
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        BOCOM_DC_NoteParser.parseQueryPay(noteReceivableInfos, responseStr);
        return noteReceivableInfos;
    }

    @Override
    public int getBatchSize() {
        // Zero, the same value as the endorsement query.
        return 0;
    }

}
