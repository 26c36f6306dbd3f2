/*
 * Routes note-detail queries for the new-ECDS channel. Only the reply route names a handler,
 * NoteDetailImpl; the pre, hold and info routes return null. Requests match whenever the new-ECDS
 * flag is not "0".
 */
package kd.ebg.note.banks.bocom.dc.service.note.detail;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

/**
 * 票据信息查询预处理路由方法
 *
 */
public class NoteDetailPretreat extends AbstractNoteDetailPretreatImpl {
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

    /**
     * The constant-first comparison cannot throw: "0".equals(null) is false, so a request with a
     * null flag matches this route, while the routing classes that call equals on the flag would
     * throw on it.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return !"0".equals(noteDetailRequest.getBody().getIsNewECDS());
    }
}
