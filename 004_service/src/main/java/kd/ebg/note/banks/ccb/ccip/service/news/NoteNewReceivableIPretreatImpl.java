/*
 * Maps each receivable-side note operation for this bank to its implementation class by returning
 * that class's name to the base pretreat class. Of the eight operation getters, six name a class:
 * discount, endorse, sign-in, pledge, present-payment and cancel. Remove-pledge and
 * discount-amount return null. All nine package-key getters and `doBiz` return null. `match` picks
 * this class when the note's new-ECDS flag is "0", the same test the payable-side class uses.
 */
package kd.ebg.note.banks.ccb.ccip.service.news;

import kd.ebg.note.banks.ccb.ccip.service.news.receivable.cancle.CancleReceivableImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.discount.DiscountImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.endorse.EndorseImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.payment.PaymentImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.pledge.PledgeImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.sign.SigninImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class NoteNewReceivableIPretreatImpl extends AbstractNoteReceivablePretreatImpl {
    /**
     * Returns null for every input, as do the other eight package-key getters in this class.
     */
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    protected String getNoteDiscountImplClass() {
        return DiscountImpl.class.getName();
    }

    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    protected String getNoteEndoreseImplClass() {
        return EndorseImpl.class.getName();
    }

    protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    protected String getNoteSignInImplClass() {
        return SigninImpl.class.getName();
    }

    protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    protected String getPledgeNoteImplClass() {
        return PledgeImpl.class.getName();
    }

    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    protected String getPresentPaymentImplClass() {
        return PaymentImpl.class.getName();
    }

    protected String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    /**
     * No class name is given for remove-pledge; the getter returns null.
     */
    protected String getRemovePledgeImplClass() {
        return null;
    }

    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    /**
     * No class name is given for discount-amount either; only these two operation getters return
     * null.
     */
    protected String getNoteDiscountAmountImplClass() {
        return null;
    }

    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    protected String getNoteCancleImplClass() {
        return CancleReceivableImpl.class.getName();
    }

    /**
     * Returns no response; this class only routes to the implementation classes.
     */
    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        return null;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Calls `equals` on the flag itself, so a null flag throws NullPointerException; only the
        // exact string "0" selects this class.
        if (noteReceivableInfo.getIsNewECDS().equals("0")){
            return true;
        }
        return false;
    }
}
