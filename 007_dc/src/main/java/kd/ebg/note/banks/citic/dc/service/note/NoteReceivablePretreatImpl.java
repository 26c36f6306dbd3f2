/*
 * Routes each receivable note to a bank implementation class and package key by its sub-business
 * type. completeBusiImplInfo stores the batch sequence id on the note as the default key. For each
 * of eight recognised sub-types it then calls a key getter and a class getter and passes the
 * results to the inherited setPackageKey, setImplClass and setQueryImplClass, in that order. Class
 * getters that take the note choose the codeless, automatically packed class when isNewECDS is "0"
 * and the message-based class otherwise. Any other sub-type raises a service exception.
 */
package kd.ebg.note.banks.citic.dc.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.cancle.CodelessCancleNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.discount.CodelessDiscountNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.endorse.CodelessEndorseNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.payment.CodelessPaymentNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.pledge.CodelessPledgeNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.signin.CodelessSigninNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 汇票收款 预处理实现
 */
public class NoteReceivablePretreatImpl extends AbstractNoteReceivablePretreatImpl {
    /**
     * Returns null without contacting the bank; this class does its work in completeBusiImplInfo.
     */
    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest bankRequest) {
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
        return "";
    }

    /**
     * 按子业务类型设置实现类与包key
     *
     * @param noteReceivableInfo 业务数据
     */
    public void completeBusiImplInfo(NoteReceivableInfo noteReceivableInfo) {
        String packageKey = getDefautPackageKey(noteReceivableInfo);
        // The default key is on the note before branching, so it is kept even when the branch
        // throws. A matched branch's key is then passed to setPackageKey.
        noteReceivableInfo.setPackageKey(packageKey);

        String noteImplClass = "";
        String subImpl = "";
        String subBizType = noteReceivableInfo.getSubBizType();
        // subBizType must not be null, because equals is called on it here and would throw
        // NullPointerException. For example, "note_signin" with isNewECDS "0" yields
        // CodelessSigninNoteReceivableImpl, keyed by the batch sequence id.
        if (subBizType.equals("note_discount")) {
            packageKey = getNoteDiscountPackageKey(noteReceivableInfo);
            noteImplClass = getNoteDiscountImplClass(noteReceivableInfo);
            subImpl = "note_discount";
        } else if (subBizType.equals("note_endorse")) {
            packageKey = getNoteEndoresePackageKey(noteReceivableInfo);
            noteImplClass = getNoteEndoreseImplClass(noteReceivableInfo);
            subImpl = "note_endorse";
        } else if (subBizType.equals("note_signin")) {
            packageKey = getNoteSignInPackageKey(noteReceivableInfo);
            noteImplClass = getNoteSignInImplClass(noteReceivableInfo);
            subImpl = "note_signin";
        } else if (subBizType.equals("pledge_note")) {
            packageKey = getPledgeNotePackageKey(noteReceivableInfo);
            noteImplClass = getPledgeNoteImplClass(noteReceivableInfo);
            subImpl = "pledge_note";
        } else if (subBizType.equals("present_payment")) {
            packageKey = getPresentPaymentPackageKey(noteReceivableInfo);
            noteImplClass = getPresentPaymentImplClass(noteReceivableInfo);
            subImpl = "present_payment";
        } else if (subBizType.equals("remove_pledge")) {
            packageKey = getRemovePledgePackageKey(noteReceivableInfo);
            // remove_pledge takes the no-argument getter, which returns null, so null is the class
            // passed to setImplClass and isNewECDS is not consulted.
            noteImplClass = getRemovePledgeImplClass();
            subImpl = "remove_pledge";
        } else if ("note_discountAmount".equals(subBizType)) {


            // note_discountAmount shares the two discount implementation classes with
            // note_discount, but has its own key getter.
            packageKey = getNoteDiscountAmountPackageKey(noteReceivableInfo);
            noteImplClass = getNoteDiscountAmountImplClass(noteReceivableInfo);
            subImpl = "note_discountAmount";
        } else if ("note_cancle".equals(subBizType)) {
            packageKey = getNoteCanclePackageKey(noteReceivableInfo);
            noteImplClass = getNoteCancleImplClass(noteReceivableInfo);
            subImpl = "note_cancle";
        } else {
            // Reached for any sub-type not matched above, for example "note_transfer". It throws a
            // service exception whose localised message names that sub-type.
            if (!"note_cancle".equals(subBizType)) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到%s业务的实现类型。", "NoteReceivablePretreatImpl_2", "ebg-note-banks-citic-dc", new Object[0]), subBizType));
            }
            packageKey = getNoteCanclePackageKey(noteReceivableInfo);
            noteImplClass = getNoteCancleImplClass();
            subImpl = "note_cancle";
        }
        //先设置packageKey
        this.setPackageKey(noteReceivableInfo, packageKey);
        //再设置实现类
        this.setImplClass(noteReceivableInfo, noteImplClass, subImpl);
        this.setQueryImplClass(noteReceivableInfo);
    }


    /**
     * The batch sequence id is the default, so notes of one batch share a package unless a
     * sub-type getter returns something else.
     */
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }


    /**
     * Returns the batch sequence id, as the key getters of the other sub-types also do, except
     * note_discountAmount.
     */
    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    /**
     * Returns null, since without the note there is no isNewECDS to choose between the two
     * discount classes.
     */
    protected String getNoteDiscountImplClass() {
        return null;
    }

    /**
     * Only exactly "0" selects CodelessDiscountNoteReceivableImpl, and every other value selects
     * DiscountNoteReceivableImpl. A null isNewECDS throws NullPointerException because equals is
     * called on it.
     */
    protected String getNoteDiscountImplClass(NoteReceivableInfo noteReceivableInfo) {
        if (noteReceivableInfo.getIsNewECDS().equals("0")) {
            return CodelessDiscountNoteReceivableImpl.class.getName() ;
        } else {
            return DiscountNoteReceivableImpl.class.getName();
        }
    }



    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    protected String getNoteEndoreseImplClass() {
        return null;
    }

    /**
     * Uses the same "0" test: CodelessEndorseNoteReceivableImpl for "0", EndorseNoteReceivableImpl
     * otherwise.
     */
    protected String getNoteEndoreseImplClass(NoteReceivableInfo noteReceivableInfo) {
        if (noteReceivableInfo.getIsNewECDS().equals("0")) {
            return CodelessEndorseNoteReceivableImpl.class.getName();
        } else {
            return EndorseNoteReceivableImpl.class.getName() ;

        }

    }



    protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    protected String getNoteSignInImplClass() {
        return null;
    }

    /**
     * Uses the same "0" test: CodelessSigninNoteReceivableImpl for "0", SigninNoteReceivableImpl
     * otherwise.
     */
    protected String getNoteSignInImplClass(NoteReceivableInfo noteReceivableInfo) {
        if (noteReceivableInfo.getIsNewECDS().equals("0")) {
            return CodelessSigninNoteReceivableImpl.class.getName();
        } else {
            return SigninNoteReceivableImpl.class.getName() ;

        }

    }


    protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }


    protected String getPledgeNoteImplClass() {
        return null;
    }

    /**
     * Uses the same "0" test: CodelessPledgeNoteReceivableImpl for "0", PledgeNoteReceivableImpl
     * otherwise.
     */
    protected String getPledgeNoteImplClass(NoteReceivableInfo noteReceivableInfo) {
        if (noteReceivableInfo.getIsNewECDS().equals("0")) {
            return CodelessPledgeNoteReceivableImpl.class.getName() ;
        } else {
            return PledgeNoteReceivableImpl.class.getName() ;

        }
    }


    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    protected String getPresentPaymentImplClass() {
        return null;
    }

    /**
     * Uses the same "0" test: CodelessPaymentNoteReceivableImpl for "0", PaymentNoteReceivableImpl
     * otherwise.
     */
    protected String getPresentPaymentImplClass(NoteReceivableInfo noteReceivableInfo) {
        if (noteReceivableInfo.getIsNewECDS().equals("0")) {
            return CodelessPaymentNoteReceivableImpl.class.getName();
        } else {
            return PaymentNoteReceivableImpl.class.getName();
        }

    }



    protected String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    /**
     * Returns null; this is the getter completeBusiImplInfo uses for remove_pledge.
     */
    protected String getRemovePledgeImplClass() {
        return null;
    }


    /**
     * Returns null rather than the batch sequence id, so a note_discountAmount note's key differs
     * from the default stored on the note earlier.
     */
    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    protected String getNoteDiscountAmountImplClass() {
        return null;
    }

    /**
     * For any given isNewECDS value, picks the same class as getNoteDiscountImplClass.
     */
    protected String getNoteDiscountAmountImplClass(NoteReceivableInfo noteReceivableInfo) {
        if (noteReceivableInfo.getIsNewECDS().equals("0")) {
            return CodelessDiscountNoteReceivableImpl.class.getName() ;
        } else {
            return DiscountNoteReceivableImpl.class.getName();
        }
    }



    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    protected String getNoteCancleImplClass() {
        return null;
    }

    /**
     * Uses the same "0" test: CodelessCancleNoteReceivableImpl for "0", CancleNoteReceivableImpl
     * otherwise.
     */
    protected String getNoteCancleImplClass(NoteReceivableInfo noteReceivableInfo) {
        if (noteReceivableInfo.getIsNewECDS().equals("0")) {
            return CodelessCancleNoteReceivableImpl.class.getName();
        } else {
            return CancleNoteReceivableImpl.class.getName();
        }
    }
}
