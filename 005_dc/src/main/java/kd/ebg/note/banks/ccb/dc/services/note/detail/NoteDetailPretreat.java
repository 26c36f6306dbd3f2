/*
 * Names NoteDetailPreImpl, NoteDetailImpl and NoteDetailHoldImpl as the pre, reply and hold
 * classes for requests whose isNewECDS is not "0", and gives no info class. Its own doBiz and
 * descriptive getters return null.
 */
package kd.ebg.note.banks.ccb.dc.services.note.detail;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public class NoteDetailPretreat extends AbstractNoteDetailPretreatImpl {

    @Override
    protected String getPreClass() {
        return NoteDetailPreImpl.class.getName();
    }

    @Override
    protected String getReplyClass() {
        return NoteDetailImpl.class.getName();
    }

    @Override
    protected String getHoldClass() {
        return NoteDetailHoldImpl.class.getName();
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

    /**
     * A null or empty isNewECDS also matches, since only the exact string "0" is rejected.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        //isNewECDS不为"0"的请求走该类
        return !"0".equals(noteDetailRequest.getBody().getIsNewECDS());
    }
}
