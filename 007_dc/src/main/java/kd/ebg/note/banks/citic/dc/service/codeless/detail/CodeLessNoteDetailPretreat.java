/*
 * Chosen for a note detail request only when the body's IsNewECDS is exactly "0". It then names
 * CodelessNoteDetailImpl as the reply class, while every other hook here returns null and doBiz
 * returns no response.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.detail;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

/**
 * Routes new-generation (IsNewECDS "0") note detail requests to CodelessNoteDetailImpl as the reply
 * class; like NoteDetailPretreat, no pre, hold or info class is configured.
 */
public class CodeLessNoteDetailPretreat extends AbstractNoteDetailPretreatImpl {
    @Override
    protected String getPreClass() {
        return null;
    }

    @Override
    protected String getReplyClass() {
        return CodelessNoteDetailImpl.class.getName();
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
        // The constant comes first, so a null IsNewECDS just fails to match instead of throwing. A
        // null body still throws NullPointerException.
        return "0".equals(noteDetailRequest.getBody().getIsNewECDS());
    }
}
