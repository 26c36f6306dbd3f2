/*
 * Chooses which payable notes the codeless operation classes handle and names, per operation, the
 * class and package key. match accepts only notes whose isNewECDS is "0". Every package-key hook
 * returns the batch sequence id, so notes of one batch that share an operation end up in one
 * package. The accept, receive, register, revocation and cancel hooks each name their own class.
 * doBiz and the descriptive getters hold no bank logic.
 */
package kd.ebg.note.banks.boc.net.service.codeless;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.boc.net.service.codeless.payable.accept.AcceptImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.cancle.CanclePayableImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.receive.ReceiveImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.register.CodelessRegisterImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.revocation.RevocationImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * Routes payable notes of the new-generation system (isNewECDS "0") to the codeless classes; every
 * operation is packaged by the request's batch sequence id.
 */
public class NotePayablePretreatImpl extends AbstractNotePayablePretreatImpl {

    @Override
    public boolean match(NotePayableInfo info) {
        // The constant is compared first, so a null isNewECDS simply fails to match instead of
        // throwing.
        return "0".equals(info.getIsNewECDS());
    }

    @Override
    protected String getDefautPackageKey(NotePayableInfo info) {
        // The batch id also serves as the fallback key for any operation without its own hook
        // here.
        return info.getBatchSeqId();
    }

    @Override
    protected String getRemitAcceptImplClass() {
        return AcceptImpl.class.getName();
    }

    @Override
    protected String getRemitAcceptPackageKey(NotePayableInfo info) {
        return info.getBatchSeqId();
    }

    @Override
    protected String getRemitReceiveImplClass() {
        return ReceiveImpl.class.getName();
    }

    @Override
    protected String getRemitReceivePackageKey(NotePayableInfo info) {
        return info.getBatchSeqId();
    }

    @Override
    protected String getRemitRegisterImplClass() {
        return CodelessRegisterImpl.class.getName();
    }

    @Override
    protected String getRemitRegisterPackageKey(NotePayableInfo info) {
        // Register uses the batch id too, so two issue requests with different batch ids are never
        // packaged together.
        return info.getBatchSeqId();
    }

    @Override
    protected String getRemitRevocationImplClass() {
        return RevocationImpl.class.getName();
    }

    @Override
    protected String getRemitRevocationPackageKey(NotePayableInfo info) {
        return info.getBatchSeqId();
    }

    @Override
    protected String getNoteCancleImplClass() {
        return CanclePayableImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NotePayableInfo info) {
        return info.getBatchSeqId();
    }

    /**
     * Returns null; the routed classes do the bank calls.
     */
    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        return null;
    }

    @Override
    public String getDeveloper() {
        // Developer and business code are empty strings, not null.
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        // Loads the localised description by resource key, with the Chinese text as fallback.
        return ResManager.loadKDString("无纸化应付票据接口路由", "CodelessNotePayablePretreatImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }
}
