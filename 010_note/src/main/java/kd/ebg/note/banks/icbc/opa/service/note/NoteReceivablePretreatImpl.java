/*
 * Routes receivable-note operations to their implementation classes: discount, endorse, sign-in,
 * pledge, present payment, remove pledge, discount amount and cancel. For each operation the
 * abstract base asks this class for a package key and an implementation class name, given as a
 * fully qualified string. The default key and most operation keys are the note's batch sequence
 * id, taken from the NoteReceivableInfo passed in. Several operations share a class; discount and
 * discount amount both go to the discount class.
 */
package kd.ebg.note.banks.icbc.opa.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * @description: 应收票据融合接口路由
 */
public class NoteReceivablePretreatImpl extends AbstractNoteReceivablePretreatImpl {
    @Override
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        // This key applies when an operation has no dedicated key method, and it matches the
        // batch-sequence keys used by most operations below.
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountImplClass() {
        // Discount requests resolve to the discount implementation class by its fully qualified
        // name.
        return DiscountNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteEndoreseImplClass() {
        // The endorse class handles endorsement, keyed like the other operations by the batch
        // sequence id.
        return EndorseNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteSignInImplClass() {
        // Sign-in, which is accepting a note addressed to the account, has its own implementation
        // class.
        return SigninNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getPledgeNoteImplClass() {
        return null;
    }

    @Override
    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo) {
        // Present-payment requests are grouped by batch sequence id like the other operations.
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getPresentPaymentImplClass() {
        // Presenting a note for payment is dispatched to the payment implementation class.
        return PaymentNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemovePledgeImplClass() {
        return null;
    }

    @Override
    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteDiscountAmountImplClass() {
        // Discount-amount requests reuse the same implementation class as ordinary discounts, so a
        // change to DiscountNoteReceivableImpl affects both paths.
        return DiscountNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteCancleImplClass() {
        // Cancellation of receivable notes goes to its own class, distinct from the payable-side
        // cancel class.
        return CancleNoteReceivableImpl.class.getName();
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest bankNoteReceivableRequest) {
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

    @Override
    public String getBizDesc() {
        // The description is a localized resource string with the Chinese text as its default.
        return ResManager.loadKDString("应收票据接口路由","NoteReceivablePretreatImpl_0","ebg-note-banks-icbc-opa",new Object[0]);
    }
}
