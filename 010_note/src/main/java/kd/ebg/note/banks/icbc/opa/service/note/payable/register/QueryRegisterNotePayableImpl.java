/*
 * Queries the bank for the outcome of submitted note-issue requests and copies the returned note
 * and circulation statuses onto the request's payable records. doBiz does the whole job itself: it
 * runs the bank query with the issue transaction code, then asks NoteStatusImpl for status
 * messages and pairs each message with a record by position.
 */
package kd.ebg.note.banks.icbc.opa.service.note.payable.register;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.NoteStatusImpl;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.Notestatus;
import kd.ebg.note.banks.icbc.opa.service.note.util.ICBC_OPA_Packer;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {
        return "hhm";
    }

    @Override
    public String getBizCode() {
        return "QBILLINS";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票查询", "QueryRegisterNotePayableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String pageTag) {
        return null;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest rqst) {
        // Passes the same issue code that RegisterNotePayableImpl returns from getBizCode, tying
        // this query to those submissions.
        ICBC_OPA_Packer.doQueryPayable(rqst, "BIAPPLY");
        List<NotePayableInfo> notePayableInfos = rqst.getNotePayableInfoList();
        List<Notestatus> messages = NoteStatusImpl.getMessage(rqst, null);
        // Records and messages are paired by index, so message i must describe record i; messages
        // needs at least as many entries as the record list or get(i) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < notePayableInfos.size(); i++) {
            NotePayableInfo notePayableInfo = notePayableInfos.get(i);
            notePayableInfo.setNoteStatus(messages.get(i).getNoteStatus());
            notePayableInfo.setCirStatus(messages.get(i).getNoteCirStatus());
        }
        // The response wraps the same record objects, updated in place.
        return new EBBankNotePayableResponse(notePayableInfos);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String responseStr) {
        return null;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
