/*
 * Routes receivable-note operations the same way the payable adapter does. Discount, endorse,
 * sign-in, pledge, presentment for payment and cancel each name their implementing class by its
 * fully qualified name, and every package-key hook returns the note's batch sequence ID.
 * getRemovePledgeImplClass and getNoteDiscountAmountImplClass return null in place of a class
 * name, though their key hooks still return the batch sequence ID.
 */
package kd.ebg.note.banks.spdb.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.spdb.dc.services.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class NoteRecivableAdapterImpl extends AbstractNoteReceivablePretreatImpl {

    /**
     * The default key and all operation keys share one value, the batch sequence ID, so a note
     * gets the same key in every operation.
     */
    @Override
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo batchSeqNoteInfo) {
        return batchSeqNoteInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountImplClass() {
        // For example, this returns
        // kd.ebg.note.banks.spdb.dc.services.note.receivable.discount.DiscountNoteReceivableImpl,
        // a class also registered in SpdbDcMetaDataImpl.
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
    protected String getPledgeNotePackageKey(NoteReceivableInfo batchSeqNoteInfo) {
        return batchSeqNoteInfo.getBatchSeqId();
    }

    @Override
    protected String getPledgeNoteImplClass() {
        // Only the submitting class is named here. QueryPledgeNoteReceivableImpl, which is
        // registered beside it in the metadata list, has no hook in this class.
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
    protected String getRemovePledgePackageKey(NoteReceivableInfo batchSeqNoteInfo) {
        return batchSeqNoteInfo.getBatchSeqId();
    }

    @Override
    protected String getRemovePledgeImplClass() {
        return null;
    }

    @Override
    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo batchSeqNoteInfo) {
        return batchSeqNoteInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountAmountImplClass() {
        return null;
    }

    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo batchSeqNoteInfo) {
        return batchSeqNoteInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteCancleImplClass() {
        // Cancel routes to CancleNoteReceivableImpl, a different class from the payable adapter's
        // CancleNotePayableImpl, though both use the batch sequence ID as their key.
        return CancleNoteReceivableImpl.class.getName();
    }

    /**
     * Returns null, because the class contributes only the routing hooks above.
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

    /**
     * Localized text for key NoteRecivableAdapterImpl_0, which reads as receivable note routing.
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据路由", "NoteRecivableAdapterImpl_0", "ebg-note-banks-spdb-dc");
    }
}
