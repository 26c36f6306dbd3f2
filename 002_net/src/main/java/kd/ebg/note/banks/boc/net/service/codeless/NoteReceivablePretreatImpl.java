/*
 * Chooses which receivable notes the codeless operation classes handle and names, per operation,
 * the class and package key. match accepts only notes whose isNewECDS is "0". Discount, endorse,
 * sign-in, present-payment and cancel each name a class and key by batch sequence id, so notes of
 * one batch that share an operation end up in one package. Discount by amount reuses the discount
 * class. doBiz and the descriptive getters hold no bank logic.
 */
package kd.ebg.note.banks.boc.net.service.codeless;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.cancle.CancleReceivableImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.discount.DiscountImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.endorse.EndorseImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.payment.PaymentImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.signin.SignImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * Routes receivable notes of the new-generation system (isNewECDS "0") to the codeless classes,
 * packaged by batch sequence id. Pledge and pledge release have no codeless class here.
 */
public class NoteReceivablePretreatImpl extends AbstractNoteReceivablePretreatImpl {

    @Override
    public boolean match(NoteReceivableInfo info) {
        // The constant is compared first, so a null isNewECDS yields false rather than an
        // exception.
        return "0".equals(info.getIsNewECDS());
    }

    @Override
    protected String getDefautPackageKey(NoteReceivableInfo info) {
        // The batch id also serves as the fallback key for any operation without its own hook
        // here.
        return info.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo info) {
        return info.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountImplClass() {
        return DiscountImpl.class.getName();
    }

    @Override
    protected String getNoteEndoresePackageKey(NoteReceivableInfo info) {
        return info.getBatchSeqId();
    }

    @Override
    protected String getNoteEndoreseImplClass() {
        return EndorseImpl.class.getName();
    }

    @Override
    protected String getNoteSignInPackageKey(NoteReceivableInfo info) {
        return info.getBatchSeqId();
    }

    @Override
    protected String getNoteSignInImplClass() {
        return SignImpl.class.getName();
    }

    /**
     * The pledge and pledge-release package keys are still the batch id, although both of their
     * class hooks return null.
     */
    @Override
    protected String getPledgeNotePackageKey(NoteReceivableInfo info) {
        return info.getBatchSeqId();
    }

    @Override
    protected String getPledgeNoteImplClass() {
        return null;
    }

    @Override
    protected String getPresentPaymentPackageKey(NoteReceivableInfo info) {
        return info.getBatchSeqId();
    }

    @Override
    protected String getPresentPaymentImplClass() {
        return PaymentImpl.class.getName();
    }

    @Override
    protected String getRemovePledgePackageKey(NoteReceivableInfo info) {
        return info.getBatchSeqId();
    }

    @Override
    protected String getRemovePledgeImplClass() {
        return null;
    }

    @Override
    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo info) {
        // Discount by amount returns null here instead of the batch id, while its class hook names
        // the same DiscountImpl as ordinary discount.
        return null;
    }

    @Override
    protected String getNoteDiscountAmountImplClass() {
        // Both discount variants share DiscountImpl, so that class receives notes from either
        // discount operation.
        return DiscountImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo info) {
        return info.getBatchSeqId();
    }

    @Override
    protected String getNoteCancleImplClass() {
        // Receivable cancellation has its own class, separate from the payable-side
        // CanclePayableImpl.
        return CancleReceivableImpl.class.getName();
    }

    /**
     * Returns null; the routed classes do the bank calls.
     */
    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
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
        return ResManager.loadKDString("无纸化应收票据接口路由", "CodelessNoteReceivablePretreatImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }
}
