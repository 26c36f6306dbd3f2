/*
 * Selects and configures note-detail handling for a request. match accepts a request only when its
 * body flag isNewECDS is "1". The reply, hold and info stage class names all point to
 * NoteDetailImpl, while the pre stage names no class. The class's own doBiz and descriptive
 * getters all return null.
 */
package kd.ebg.note.banks.boc.net.service.note.detail;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public class OldNoteDetailPretreat extends AbstractNoteDetailPretreatImpl {

    protected String getPreClass() {
        return null;
    }

    protected String getReplyClass() {
        return NoteDetailImpl.class.getName();
    }

    protected String getHoldClass() {
        return NoteDetailImpl.class.getName();
    }

    protected String getInfoClass() {
        return NoteDetailImpl.class.getName();
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        return null;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {

        // The flag is compared as a string, so any value other than "1" makes match return false.
        String isNewECDS = noteDetailRequest.getBody().getIsNewECDS();

        if (isNewECDS.equals("1")) {

            return true;
        }
        return false;
    }
}
