/*
 * Routes receivable-note operations on this bank's new-ECDS channel. Discount, endorsement,
 * sign-in, pledge, presentment for payment and cancellation each get a handler class name and a
 * grouping key, and the base class consumes both. For these operations the key is always the
 * request's batch sequence id, so the requests of one batch travel together for each operation
 * type. Discount-amount requests resolve to the same handler class as ordinary discounts. Routing
 * applies only when the request's new-ECDS flag is a value other than "0".
 */
package kd.ebg.note.banks.bocom.dc.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * @Description 接口路由层
 */
public class NoteReceivablePretreatImpl extends AbstractNoteReceivablePretreatImpl {


    /**
     * The flag's own equals method is called here, so a null new-ECDS flag throws
     * NullPointerException instead of failing the match. This differs from the constant-first
     * comparison used by the detail pretreat route.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return !noteReceivableInfo.getIsNewECDS().equals("0");
    }

    @Override
    protected String getDefautPackageKey(NoteReceivableInfo bankNoteReceivableRequest) {
        // 为报文打包分组时，网银流水号可以默认为分组key，不能为空，分组key的作用是分组功能为每个分组打包一种业务报文
        return bankNoteReceivableRequest.getBatchSeqId();
    }

    //收贴现批量路由
    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo bankNoteReceivableRequest) {
        return bankNoteReceivableRequest.getBatchSeqId();
    }

    /**
     * DiscountNoteReceivableImpl is also returned by the discount-amount override below, so any
     * change to that class affects both the discount route and the discount-amount route.
     */
    @Override
    protected String getNoteDiscountImplClass() {
        return DiscountNoteReceivableImpl.class.getName();
    }

    //收背书批量路由
    @Override
    protected String getNoteEndoresePackageKey(NoteReceivableInfo bankNoteReceivableRequest) {
        return bankNoteReceivableRequest.getBatchSeqId();
    }

    /**
     * The endorsement handler is given by its fully qualified name, so moving or renaming
     * EndorseNoteReceivableImpl changes the value this route hands to the base class.
     */
    @Override
    protected String getNoteEndoreseImplClass() {
        return EndorseNoteReceivableImpl.class.getName();
    }

    //收电票签收批量路由
    @Override
    protected String getNoteSignInPackageKey(NoteReceivableInfo bankNoteReceivableRequest) {
        return bankNoteReceivableRequest.getBatchSeqId();
    }

    /**
     * Sign-in requests use the same batch-id grouping as the other routes, so a batch that mixes
     * sign-ins with other operations still splits into one group per operation.
     */
    @Override
    protected String getNoteSignInImplClass() {
        return SigninNoteReceivableImpl.class.getName();
    }

    //收质押批量路由
    @Override
    protected String getPledgeNotePackageKey(NoteReceivableInfo bankNoteReceivableRequest) {
        return bankNoteReceivableRequest.getBatchSeqId();
    }

    @Override
    protected String getPledgeNoteImplClass() {
        return PledgeNoteReceivableImpl.class.getName();
    }

    //提示付款批量路由
    @Override
    protected String getPresentPaymentPackageKey(NoteReceivableInfo bankNoteReceivableRequest) {
        return bankNoteReceivableRequest.getBatchSeqId();
    }

    /**
     * Presentment for payment routes to PaymentNoteReceivableImpl. Its key is the batch sequence
     * id, like the pledge, endorsement and discount keys above.
     */
    @Override
    protected String getPresentPaymentImplClass() {
        return PaymentNoteReceivableImpl.class.getName();
    }

    /**
     * Pledge release keeps the batch sequence id as its grouping key, the same as the pledge
     * route.
     */
    @Override
    protected String getRemovePledgePackageKey(NoteReceivableInfo bankNoteReceivableRequest) {
        return bankNoteReceivableRequest.getBatchSeqId();
    }

    @Override
    protected String getRemovePledgeImplClass() {
        return null;
    }

    @Override
    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo bankNoteReceivableRequest) {
        return null;
    }

    @Override
    protected String getNoteDiscountAmountImplClass() {
        return DiscountNoteReceivableImpl.class.getName();
    }

    //收撤票批量路由
    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo bankNoteReceivableRequest) {
        // Cancellations from one batch share one key and are therefore grouped together, the same
        // as every other operation that returns the batch sequence id.
        return bankNoteReceivableRequest.getBatchSeqId();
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
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        // The label is resolved by the key NoteReceivablePretreatImpl_0 in the
        // ebg-note-banks-bocom-dc resource project, so a wording change must also update that
        // resource entry.
        return ResManager.loadKDString("应收票据接口路由", "NoteReceivablePretreatImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

}
