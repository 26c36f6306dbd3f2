/*
 * Pretreatment entry for note-detail queries. It names NoteDetailImpl as its reply class and
 * returns null for the pre, hold and info classes, and doBiz returns null.
 */
package kd.ebg.note.banks.citic.dc.service.note.detail.endorseinfo;

import kd.ebg.note.banks.citic.dc.service.note.detail.NoteDetailImpl;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public class NoteDetailPretreat extends AbstractNoteDetailPretreatImpl {
    @Override
    protected String getPreClass() {
        return null;
    }

    @Override
    protected String getReplyClass() {
        // The reply class is given by the fully qualified name of NoteDetailImpl.
        return NoteDetailImpl.class.getName();
    }

    @Override
    protected String getHoldClass() {
        return null;
    }

    @Override
    protected String getInfoClass() {
        return null;
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest bankNoteDetailRequest) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        // Matches unless isNewECDS is exactly 0; a null or any other value matches. For example, 1
        // matches and 0 does not.
        return !"0".equals(noteDetailRequest.getBody().getIsNewECDS());
    }
}
