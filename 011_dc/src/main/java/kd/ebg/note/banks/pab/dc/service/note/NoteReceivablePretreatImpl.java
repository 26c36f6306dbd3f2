/*
 * Routes receivable-note requests for this bank to implementation classes by fully qualified class
 * name, and gives each operation a package key. The operations are discount, endorsement, sign-in,
 * pledge, presentment for payment and cancellation. Most keys are the batch sequence ID, but the
 * discount-amount key is null. Pledge removal names no class. Discount-amount requests go to the
 * same class as ordinary discount. match accepts only records whose new-ECDS flag equals "1".
 */
package kd.ebg.note.banks.pab.dc.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.pab.dc.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class NoteReceivablePretreatImpl extends AbstractNoteReceivablePretreatImpl {

    @Override
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        // Every key method that returns a value returns the batch sequence ID. A batch's requests
        // therefore share one key across discount, endorse, sign-in, pledge, payment and cancel.
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountImplClass() {
        // Also returned for discount-amount requests, so both discount paths end in
        // DiscountNoteReceivableImpl.
        return DiscountNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteEndoreseImplClass() {
        return EndorseNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteSignInImplClass() {
        return SigninNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getPledgeNoteImplClass() {
        return PledgeNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getPresentPaymentImplClass() {
        return PaymentNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemovePledgeImplClass() {
        // Null: no implementation class is named for pledge removal, although a package key is
        // still supplied for it.
        return null;
    }

    @Override
    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        // This is the only key method here that returns null rather than the batch sequence ID,
        // even though a class is named for this operation.
        return null;
    }

    @Override
    protected String getNoteDiscountAmountImplClass() {
        // Same class as getNoteDiscountImplClass; the two discount operations differ here only in
        // their package key.
        return DiscountNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteCancleImplClass() {
        return CancleNoteReceivableImpl.class.getName();
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest bankNoteReceivableRequest) {
        // Returns null without building a bank request; this class only supplies routing.
        return null;
    }

    @Override
    public String getDeveloper() {
        // Developer and business code are left empty for this router.
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据接口路由", "NoteReceivablePretreatImpl_0",
                "ebg-note-banks-boc-net",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // equals is called on the flag itself, so a null flag throws NullPointerException rather
        // than returning false. Any value other than "1", for example "0", returns false.
        if (noteReceivableInfo.getIsNewECDS().equals("1")) {
            return true;
        }
        return false;
    }

}
