/*
 * Tells the shared note-receivable pretreatment base which implementation class handles each
 * receivable operation and which key each record gets for it. Discount, endorse, sign-in,
 * present-payment and cancel map to their implementation classes by class name. The
 * discount-amount operation reuses the discount class, while pledge and remove-pledge return null
 * as their class. Apart from discount amount, each key method returns the record's batch sequence
 * id, so records sharing a batch id get the same key.
 */
package kd.ebg.note.banks.abc.dc.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.abc.dc.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.abc.dc.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.abc.dc.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.abc.dc.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.abc.dc.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class NoteReceivablePretreatImpl extends AbstractNoteReceivablePretreatImpl {

    @Override
    public String getDeveloper() {
        return "";
    }

    /**
     * The default key is the same batch sequence id that the operation-specific key methods
     * return.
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

    /**
     * Null here names no implementation class for pledging; remove-pledge below does the same.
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
    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo){
        return null;
    }

    /**
     * Discount-amount requests are handled by the same DiscountNoteReceivableImpl class as plain
     * discount.
     */
    @Override
    protected String getNoteDiscountAmountImplClass() {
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
        return null;
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        // The description loads from resource key NoteReceivablePretreatImpl_0, whose Chinese
        // default means "receivable note interface routing".
        return ResManager.loadKDString("应收票据接口路由", "NoteReceivablePretreatImpl_0", "ebg-note-banks-abc-dc", new Object[0]);
    }
}
