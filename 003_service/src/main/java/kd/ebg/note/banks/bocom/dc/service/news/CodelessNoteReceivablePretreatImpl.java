/*
 * Routes receivable-note requests whose isNewECDS flag is "0" to one implementation per operation:
 * discount, endorse, sign-in, pledge, present payment, discount amount and cancel. Each
 * implementation is named by its fully qualified class name. The discount and discount-amount
 * hooks name the same discount class, so both operations run through one implementation. Most
 * package-key hooks, the default one included, return the request's batch sequence id. As in the
 * payable router, the abstract parent owns the flow and calls these hooks.
 */
package kd.ebg.note.banks.bocom.dc.service.news;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.cancle.CodelessCancleNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.discount.CodelessDiscountNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.endorse.CodelessEndorseNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.payment.CodelessPaymentNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.pledge.CodelessPledgeNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.signin.CodelessSigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class CodelessNoteReceivablePretreatImpl extends AbstractNoteReceivablePretreatImpl {

    /**
     * Only the exact string "0" matches. The flag must be non-null, because equals is called on
     * it.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo)
    {
        return noteReceivableInfo.getIsNewECDS().equals("0");
    }

    /**
     * The batch sequence id is the shared key. The discount, endorse, sign-in, pledge,
     * present-payment, remove-pledge and cancel key hooks all return this same value.
     */
    @Override
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo)
    {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo)
    {
        return noteReceivableInfo.getBatchSeqId();
    }

    /**
     * getNoteDiscountAmountImplClass returns this same class as well, so changing the class here
     * without changing that hook splits the two discount operations.
     */
    @Override
    protected String getNoteDiscountImplClass()
    {
        return CodelessDiscountNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo)
    {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteEndoreseImplClass()
    {
        return CodelessEndorseNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo)
    {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteSignInImplClass()
    {
        return CodelessSigninNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo)
    {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getPledgeNoteImplClass()
    {
        return CodelessPledgeNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo)
    {
        return noteReceivableInfo.getBatchSeqId();
    }

    /**
     * Present payment is served by the payment implementation.
     */
    @Override
    protected String getPresentPaymentImplClass()
    {
        return CodelessPaymentNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo)
    {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemovePledgeImplClass()
    {
        return null;
    }

    @Override
    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo)
    {
        return null;
    }

    /**
     * The discount implementation is reused here, the same class getNoteDiscountImplClass returns.
     */
    @Override
    protected String getNoteDiscountAmountImplClass()
    {
        return CodelessDiscountNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo)
    {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteCancleImplClass()
    {
        return CodelessCancleNoteReceivableImpl.class.getName();
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest ebBankNoteRequest) {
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

    /**
     * The description text is looked up by the key CodelessNoteReceivablePretreatImpl_0 in the
     * ebg-note-banks-bocom-dc resource set.
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据接口路由","CodelessNoteReceivablePretreatImpl_0",
                "ebg-note-banks-bocom-dc", new Object[0]);
    }
}
