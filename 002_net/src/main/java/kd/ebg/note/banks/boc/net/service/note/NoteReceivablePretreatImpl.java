/*
 * Routes receivable-note operations to this bank's implementation classes when the request carries
 * the new-ECDS flag. The operations are discount, endorsement, sign-in, pledge, presentment for
 * payment and cancellation. Each one pairs an implementation class name with a package key. Every
 * key except the discount-amount one is the batch sequence id, so notes of one batch share a key.
 */
package kd.ebg.note.banks.boc.net.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.boc.net.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class NoteReceivablePretreatImpl extends AbstractNoteReceivablePretreatImpl {

	/**
	 * Same rule as the payable side: only a flag equal to "1" matches, and every other string
	 * returns false.
	 */
	@Override
	public boolean match(NoteReceivableInfo info) {
		if (info.getIsNewECDS().equals("1"))
			return true;
		else
			return false;
	}

	protected String getDefautPackageKey(NoteReceivableInfo noteReceive) {
		// The batch sequence id serves as the fallback key; the discount, endorsement, sign-in,
		// pledge, presentment, remove-pledge and cancellation keys below return the same value.
		return noteReceive.getBatchSeqId();
	}
  //票据贴现Impl
	protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceive) { 
		return noteReceive.getBatchSeqId();
	}

	protected String getNoteDiscountImplClass() {
		return DiscountNoteReceivableImpl.class.getName();
	}
	//票据背书Impl
	protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceive) {
		return noteReceive.getBatchSeqId();
	}

	protected String getNoteEndoreseImplClass() {
		return EndorseNoteReceivableImpl.class.getName();
	}

	//票据签收Impl
	protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceive) {
		return noteReceive.getBatchSeqId();
	}

	protected String getNoteSignInImplClass() {
		return SigninNoteReceivableImpl.class.getName();
	}

	//票据质押Impl
	protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceive) {
		return noteReceive.getBatchSeqId();
	}

	protected String getPledgeNoteImplClass() {
		return PledgeNoteReceivableImpl.class.getName();
	}
	
//提示付款Impl
	protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceive) {
		return noteReceive.getBatchSeqId();
	}
	protected String getPresentPaymentImplClass() {
		return PaymentNoteReceivableImpl.class.getName();
	}
	
//质押解除Impl
	protected String getRemovePledgePackageKey(NoteReceivableInfo noteReceive) {
		return noteReceive.getBatchSeqId();
	}
	protected String getRemovePledgeImplClass() {
		return null;
	}
//	向钱庄申请贴现Impl
	protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceive) {
		return null;
	}
	/**
	 * The discount-amount operation reuses DiscountNoteReceivableImpl, the same class that
	 * ordinary discount returns. A change to that class therefore affects both routes.
	 */
	protected String getNoteDiscountAmountImplClass() {
		return DiscountNoteReceivableImpl.class.getName();
	}
	
	//撤票
	protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceive) {
		return noteReceive.getBatchSeqId();
	}
	/**
	 * Cancellation of receivable notes goes to CancleNoteReceivableImpl, keyed by the batch
	 * sequence id like the other operations.
	 */
	protected String getNoteCancleImplClass() {
		return CancleNoteReceivableImpl.class.getName();
	}
	
	@Override
	public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
		
		return null;
	}
	public String getDeveloper() {
		return "";
	}
	public String getBizCode() {
		
		return "";
	}
	public String getBizDesc() {
		// The localized description is loaded by resource key NoteReceivablePretreatImpl_0 from
		// the ebg-note-banks-boc-net project.
		return ResManager.loadKDString("应收票据接口路由","NoteReceivablePretreatImpl_0","ebg-note-banks-boc-net",new Object[0]);
	}

}
