/*
 * Routes note-receivable operations for entries whose new-ECDS flag is "0". For discount, endorse,
 * sign-in, pledge, present payment and cancle, it returns the fully qualified class name of the
 * implementation. Every operation, including remove-pledge and discount-amount, gets the entry's
 * batch sequence id as its package key. Those last two return null for their implementation class.
 * The only non-null description is a localized label loaded through ResManager.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.cancle.CodelessCancleReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.discount.CodelessDiscountImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.endorse.CodelessEndorseImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.payment.CodelessPaymentImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.pledge.CodelessPledgeImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.signin.CodelessSigninImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class CodelessNoteRecivableAdapterImpl extends AbstractNoteReceivablePretreatImpl {

    @Override
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        // The default key is the batch sequence id, the same value every operation-specific key
        // below returns.
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountImplClass() {
        // The class name is passed as a String from Class.getName, so the implementation is
        // identified by its fully qualified name.
        return CodelessDiscountImpl.class.getName();
    }

    @Override
    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteEndoreseImplClass() {
        return CodelessEndorseImpl.class.getName();
    }

    @Override
    protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteSignInImplClass() {
        return CodelessSigninImpl.class.getName();
    }

    @Override
    protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getPledgeNoteImplClass() {
        return CodelessPledgeImpl.class.getName();
    }

    @Override
    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getPresentPaymentImplClass() {
        return CodelessPaymentImpl.class.getName();
    }

    @Override
    protected String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo) {
        // Remove-pledge still gets a batch-id package key even though its implementation class
        // name below is null.
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemovePledgeImplClass() {
        // No remove-pledge implementation class is named, so null is returned.
        return null;
    }

    @Override
    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountAmountImplClass() {
        // Like remove-pledge, discount-amount has a package key but a null implementation class
        // name.
        return null;
    }

    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteCancleImplClass() {
        return CodelessCancleReceivableImpl.class.getName();
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest bankRequest) {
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
        // The default text means "receivable note routing". It is loaded under key
        // CodelessNoteRecivableAdapterImpl_0 from the ebg-note-banks-ccb-dc resource group, and
        // the empty Object array supplies no format arguments.
        return ResManager.loadKDString("应收票据路由","CodelessNoteRecivableAdapterImpl_0","ebg-note-banks-ccb-dc",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // True only when getIsNewECDS equals "0". For example, "1" does not match.
        return noteReceivableInfo.getIsNewECDS().equals("0");
    }
}
