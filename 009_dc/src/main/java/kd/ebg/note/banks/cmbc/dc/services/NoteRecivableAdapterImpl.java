/*
 * Routes receivable-note requests for this bank to handlers for each operation. It covers
 * discount, endorsement, sign-in, presentment for payment and cancellation, returning the fully
 * qualified class name of each handler. Pledge, pledge removal and discount amount return null as
 * their class name. Every package-key getter, the default included, returns the request's batch
 * sequence id, so the operations of one batch share a key. The adapter matches only when the
 * IsNewECDS flag is not "0"; doBiz, getDeveloper and getBizCode return null.
 */
package kd.ebg.note.banks.cmbc.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmbc.dc.services.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class NoteRecivableAdapterImpl extends AbstractNoteReceivablePretreatImpl {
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
        return ResManager.loadKDString("应收票据路由", "NoteRecivableAdapterImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]);
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo info) {
        // Same test as the payable adapter: any value except "0" matches, and a null flag throws
        // NullPointerException because equals is called on it.
        if (!info.getIsNewECDS().equals("0")) {
            return true;
        }else {
            return false;
        }
    }
    @Override
    protected String getDefautPackageKey(NoteReceivableInfo info) {
        // Keys for all operations are the batch sequence id, so changing how one operation is
        // keyed means editing only its own getter below.
        return info.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo info) {
        return info.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountImplClass() {
        return DiscountNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteEndoresePackageKey(NoteReceivableInfo info) {
        return info.getBatchSeqId();
    }

    @Override
    protected String getNoteEndoreseImplClass() {
        return EndorseNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteSignInPackageKey(NoteReceivableInfo info) {
        return info.getBatchSeqId();
    }

    @Override
    protected String getNoteSignInImplClass() {
        return SigninNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getPledgeNotePackageKey(NoteReceivableInfo info) {
        return info.getBatchSeqId();
    }

    @Override
    protected String getPledgeNoteImplClass() {
        // Null here means this adapter names no handler class for pledging; the pledge-removal and
        // discount-amount getters below return null in the same way.
        return null;
    }

    @Override
    protected String getPresentPaymentPackageKey(NoteReceivableInfo info) {
        return info.getBatchSeqId();
    }

    @Override
    protected String getPresentPaymentImplClass() {
        return PaymentNoteReceivableImpl.class.getName();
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
        return info.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountAmountImplClass() {
        return null;
    }

    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo info) {
        return info.getBatchSeqId();
    }

    @Override
    protected String getNoteCancleImplClass() {
        return CancleNoteReceivableImpl.class.getName();
    }
}
