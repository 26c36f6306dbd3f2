/*
 * Maps each receivable sub-business to the class that carries it out, giving that class's name as
 * a string. Discount, endorsement, pledge and cancellation name their ReceivableXxxNoteImpl
 * classes. Sign-in, present payment, remove pledge and discount-amount give null instead of a
 * class name. Every package-key method returns null whatever the note, so no sub-business gets a
 * package key of its own. doBiz, getDeveloper, getBizCode and getBizDesc return null as well.
 */
package kd.ebg.note.banks.cib.dc.services.newnote;

import kd.ebg.note.banks.cib.dc.services.newnote.receivable.cancel.ReceivableCancelNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.discount.ReceivableDiscountNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.endorse.ReceivableEndorseNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.pledge.ReceivablePledgeNoteImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据预处理：按子业务类型选背书、贴现、质押、撤回的实现类；签收、提示付款、解除质押本版本不支持。
 */
public class NoteReceivablePretreatImpl extends AbstractNoteReceivablePretreatImpl {

    @Override
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    /**
     * The name comes from the class literal, so renaming or moving ReceivableDiscountNoteImpl
     * keeps this value right without editing a string.
     */
    @Override
    protected String getNoteDiscountImplClass() {
        return ReceivableDiscountNoteImpl.class.getName();
    }

    @Override
    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    /**
     * The endorsement class is named through its class literal, in the same way as discount.
     */
    @Override
    protected String getNoteEndoreseImplClass() {
        return ReceivableEndorseNoteImpl.class.getName();
    }

    @Override
    protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    /**
     * Null here, where the supported sub-businesses give a class name.
     */
    @Override
    protected String getNoteSignInImplClass() {
        return null;
    }

    @Override
    protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    /**
     * The pledge class named here packs up to ten notes per request and checks each one before
     * packing.
     */
    @Override
    protected String getPledgeNoteImplClass() {
        return ReceivablePledgeNoteImpl.class.getName();
    }

    @Override
    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    /**
     * Present payment has no class name.
     */
    @Override
    protected String getPresentPaymentImplClass() {
        return null;
    }

    @Override
    protected String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    /**
     * Removing a pledge has no class name either.
     */
    @Override
    protected String getRemovePledgeImplClass() {
        return null;
    }

    @Override
    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    /**
     * Discount-amount gives null as well.
     */
    @Override
    protected String getNoteDiscountAmountImplClass() {
        return null;
    }

    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    /**
     * Cancellation (the spelling "Cancle" follows the base method) names ReceivableCancelNoteImpl.
     */
    @Override
    protected String getNoteCancleImplClass() {
        return ReceivableCancelNoteImpl.class.getName();
    }

    /**
     * This pretreat class returns no response of its own from doBiz.
     */
    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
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
}
