/*
 * Routes receivable-note operations for this bank channel. match accepts an info whose new-ECDS
 * flag is "1" or empty. Paired getters give the implementation class name and the packet key for
 * discount, endorse, sign-in, pledge, presentment for payment, remove-pledge and cancel, plus a
 * key for discount amount. Each packet key shown is the info's batch sequence id, so one batch
 * maps to one key whatever the operation.
 */
package kd.ebg.note.banks.ccb.dc.services.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.cancel.CancleNoteReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.repledge.RepledgeNoteReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据路由
 */
public class NoteRecivableAdapterImpl extends AbstractNoteReceivablePretreatImpl {
    @Override
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        // The default key is the batch sequence id, matching every operation-specific key below.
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
        // getCanonicalName is used here instead of getName. For a top-level class the two give the
        // same dotted name, but for a nested class getCanonicalName uses a dot where getName uses
        // a dollar sign.
        return EndorseNoteReceivableImpl.class.getCanonicalName();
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
        // The remove-pledge operation is served by RepledgeNoteReceivableImpl, so changes to that
        // flow belong in that class.
        return RepledgeNoteReceivableImpl.class.getName();
    }


    /**
     * 票据贴现金额报文key
     */
    @Override
    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountAmountImplClass() {
        return null;
    }


    /**
     * 票据终结报文key
     */
    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    /**
     * 票据终结实现类
     */
    @Override
    protected String getNoteCancleImplClass() {
        return CancleNoteReceivableImpl.class.getName();
    }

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
        // Loads the description through ResManager, passing the Chinese text, the resource key and
        // the module's resource project name, so the text can follow the current language.
        return ResManager.loadKDString( "应收票据路由", "NoteRecivableAdapterImpl_0", "ebg-note-banks-ccb-dc", new Object[0] );
    }

    /**
     * Returns true for "1" or a blank flag; any other value, such as "0", makes this adapter
     * decline the info.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // 行内ECDS新接口方式
        return "1".equals(noteReceivableInfo.getIsNewECDS()) || StringUtils.isEmpty(noteReceivableInfo.getIsNewECDS());
    }

}
