/*
 * Routes payable-note requests whose isNewECDS flag is "0" to one implementation per operation:
 * accept, receive, register, revocation and cancel. Each get...ImplClass hook names that
 * implementation by its fully qualified class name. Each package-key hook, the default one
 * included, returns the request's batch sequence id, so every operation keys its work the same
 * way. These methods override protected hooks of the abstract parent, and the parent decides when
 * each one is called.
 */
package kd.ebg.note.banks.bocom.dc.service.news;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.news.payable.accept.CodelessAcceptNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.payable.cancle.CodelessCancleNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.payable.receive.CodelessReceiveNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.payable.register.CodelessRegisterNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.payable.revocation.CodelessRevocationNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class CodelessNotePayablePretreatImpl extends AbstractNotePayablePretreatImpl {

    /**
     * Only the exact string "0" matches. The flag must be non-null, because equals is called on
     * it.
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo)
    {
        return notePayableInfo.getIsNewECDS().equals("0");
    }


    /**
     * Returns the batch sequence id, the same key every operation hook below returns, so keys stay
     * consistent whichever operation runs.
     */
    @Override
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    /**
     * Implementations are handed back as class-name strings built from class literals, so moving
     * or renaming an implementation class updates these values at compile time.
     */
    @Override
    protected String getRemitAcceptImplClass()
    {
        return CodelessAcceptNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo)
    {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitReceiveImplClass()
    {
        return CodelessReceiveNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitReceivePackageKey(NotePayableInfo notePayableInfo)
    {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitRegisterImplClass()
    {
        return CodelessRegisterNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo)
    {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitRevocationImplClass()
    {
        return CodelessRevocationNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo)
    {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteCancleImplClass()
    {
        return CodelessCancleNotePayableImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NotePayableInfo notePayableInfo)
    {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest bankNotePayableRequest) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    /**
     * The description text is looked up by the key CodelessNotePayablePretreatImpl_0 in the
     * ebg-note-banks-bocom-dc resource set.
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付票据接口路由","CodelessNotePayablePretreatImpl_0",
                "ebg-note-banks-bocom-dc", new Object[0]);
    }
}
