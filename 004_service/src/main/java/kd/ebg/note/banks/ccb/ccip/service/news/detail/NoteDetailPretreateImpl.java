/*
 * Dispatches note-detail queries for requests whose isNewECDS flag is "0". It names DetailImpl as
 * the reply class and BillInfoImpl as the info class, and leaves the pre and hold classes null.
 * Its own doBiz returns null and does no work.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.detail;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

/**
 * 票据明细查询分发器
 *
 */
public class NoteDetailPretreateImpl extends AbstractNoteDetailPretreatImpl {
    @Override
    protected String getPreClass() {
        return null;
    }

    @Override
    protected String getReplyClass() {
        return DetailImpl.class.getName();
    }

    @Override
    protected String getHoldClass() {
        return null;
    }

    @Override
    protected String getInfoClass() {
        return BillInfoImpl.class.getName();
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
        // Only the exact text "0" matches; a null, empty or other flag returns false.
        String isNewECDS = noteDetailRequest.getBody().getIsNewECDS();
        if ("0".equals(isNewECDS)) {
            return true;
        }
        return false;
    }
}
