/*
 * Picks the receivable-note handler for each operation and decides how notes are grouped before
 * they go to the bank. Every package-key method returns the note's batch sequence ID, so notes
 * that share that ID fall under the same key whatever the operation. Each implementation-class
 * method names the handler for one operation by class name. Discount, endorse, sign-in, present
 * payment and cancel go to their codeless handlers, while pledge, remove pledge and discount
 * amount return null. match decides whether this adapter applies to a note at all.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.receivable;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmbc.dc.services.news.receivable.cancle.CancleReceiveCodelessImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.receivable.discount.DiscountCodelessImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.receivable.endorse.EndorseCodelessImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.receivable.payment.PaymentCodelessImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.receivable.signin.SignCodelessImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class CodelessNoteRecivableAdapterImpl extends AbstractNoteReceivablePretreatImpl {
    /**
     * All package-key overrides below use this same batch sequence ID rule.
     */
    @Override
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountImplClass() {
        return DiscountCodelessImpl.class.getName();
    }

    @Override
    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteEndoreseImplClass() {
        return EndorseCodelessImpl.class.getName();
    }

    @Override
    protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteSignInImplClass() {
        return SignCodelessImpl.class.getName();
    }

    @Override
    protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    /**
     * No class is named for pledge here, and the same holds for remove pledge and discount amount
     * below.
     */
    @Override
    protected String getPledgeNoteImplClass() {
        return null;
    }

    @Override
    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getPresentPaymentImplClass() {
        return PaymentCodelessImpl.class.getName();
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
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountAmountImplClass() {
        return null;
    }

    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteCancleImplClass() {
        return CancleReceiveCodelessImpl.class.getName();
    }

    /**
     * This class only routes notes to the handlers named above; doBiz itself returns null and
     * never contacts the bank.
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
        return ResManager.loadKDString("应收票据路由","CodelessNoteRecivableAdapterImpl_0", "ebg-note-banks-cmbc-dc");
    }

    /**
     * A note whose isNewECDS value is "0" selects this adapter; any other value, such as "1",
     * leaves it to another.
     */
    @Override
    public boolean match(NoteReceivableInfo noteInfo) {
        if(noteInfo.getIsNewECDS().equals("0"))
            return true;
        return false;
    }
}
