/*
 * Routes note-detail queries whose body isNewECDS flag is "0" to their implementations by class
 * name. The reply step goes to CodelessNoteDetailImpl, which queries and parses the note list, and
 * the info step goes to EndorseInfoImpl.
 */
package kd.ebg.note.banks.bocom.dc.service.news.detail;

import kd.ebg.note.banks.bocom.dc.service.news.detail.endorsInfo.EndorseInfoImpl;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public class CodeLessNoteDetailPretreat  extends AbstractNoteDetailPretreatImpl {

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
        return EndorseInfoImpl.class.getName();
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
     * Putting the literal first in "0".equals means a null flag returns false here instead of
     * throwing.
     */
    @Override
    public boolean match(NoteDetailRequest detailRequest) {
        return "0".equals(detailRequest.getBody().getIsNewECDS());
    }
}
