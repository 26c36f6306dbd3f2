/*
 * Names the detail-query implementations used for requests whose body has new-ECDS flag "0":
 * pre-register, reply and info. No hold implementation is named.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.detail.endorseInfo;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public class CodeLessNoteDetailPretreat extends AbstractNoteDetailPretreatImpl {

    @Override
    protected String getPreClass() {
        return PreRegisterImpl.class.getName();
    }

    @Override
    protected String getReplyClass() {
        return NoteDetailImpl.class.getName();
    }

    @Override
    protected String getHoldClass() {
        // The hold step has no implementation class, so null is returned.
        return null;
    }

    @Override
    protected String getInfoClass() {
        return NoteInfosImpl.class.getName();
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest bankRequest) {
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
        // The comparison is written as "0".equals, so a null flag yields false instead of
        // throwing.
        return "0".equals(noteDetailRequest.getBody().getIsNewECDS());
    }
}
