/*
 * Routes note detail queries for this bank to three handlers: NoteDetailImpl for replies,
 * NoteHoldImpl for holdings and NoteInfoImpl for note information. It names no pre-step class, and
 * its own doBiz and descriptive getters return null.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.detail;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public class NoteDetailAdapterImpl extends AbstractNoteDetailPretreatImpl {
    @Override
    protected String getPreClass() {
        return null;
    }

    @Override
    protected String getReplyClass() {
        return NoteDetailImpl.class.getName();
    }

    @Override
    protected String getHoldClass() {
        return NoteHoldImpl.class.getName();
    }

    @Override
    protected String getInfoClass() {
        return NoteInfoImpl.class.getName();
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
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
        // Matches only when IsNewECDS equals "0", the opposite of the payable and receivable
        // adapters. Because the literal comes first, a null flag simply returns false.
        if ("0".equals(noteDetailRequest.getBody().getIsNewECDS())) {
            return true;
        }
        return false;
    }
}
