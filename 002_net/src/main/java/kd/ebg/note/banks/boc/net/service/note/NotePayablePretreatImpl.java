/*
 * Routes payable-note operations to this bank's implementation classes when the request carries
 * the new-ECDS flag. Acceptance, receipt, registration, revocation and cancellation each pair an
 * implementation class name with a package key. Every one of those keys, and the default key, is
 * the request's batch sequence id, so all notes of one batch share the same key.
 */
package kd.ebg.note.banks.boc.net.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.boc.net.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.boc.net.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.boc.net.service.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.boc.net.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.boc.net.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class NotePayablePretreatImpl extends AbstractNotePayablePretreatImpl {

	/**
	 * Matches only when getIsNewECDS() equals the string "1"; "0" or any other value returns
	 * false.
	 */
	@Override
	public boolean match(NotePayableInfo info) {
		if (info.getIsNewECDS().equals("1"))
			return true;
		else
			return false;
	}

	/**
	 * The default key is the batch sequence id, the same value that each operation-specific key
	 * method below returns.
	 */
	protected String getDefautPackageKey(NotePayableInfo requestNotePay) {
		return requestNotePay.getBatchSeqId();
	}

//票据承兑路由信息
	protected String getRemitAcceptImplClass() {
		//实现类
		return AcceptNotePayableImpl.class.getName();
	}
	protected String getRemitAcceptPackageKey(NotePayableInfo requestNotePay) {
		return requestNotePay.getBatchSeqId();
	}
	
	//票据收回路由信息
	protected String getRemitReceiveImplClass() {
		//实现类
		return ReceiveNotePayableImpl.class.getName();
	}
	protected String getRemitReceivePackageKey(NotePayableInfo requestNotePay) {
		return requestNotePay.getBatchSeqId();
	}

//票据登记路由信息
	protected String getRemitRegisterImplClass() {
		//实现类
		return RegisterNotePayableImpl.class.getName();
	}
	
	protected String getRemitRegisterPackageKey(NotePayableInfo requestNotePay) {
		return requestNotePay.getBatchSeqId();
	}
	
//票据作废路由信息
	protected String getRemitRevocationImplClass() {
		//实现类
		return RevocationNotePayableImpl.class.getName();
	}
	
	protected String getRemitRevocationPackageKey(NotePayableInfo requestNotePay) {
		return requestNotePay.getBatchSeqId();
	}
	
	//撤票路由信息
	protected String getNoteCancleImplClass() {
		//实现类
		return CancleNotePayableImpl.class.getName();
	}
	
	protected String getNoteCanclePackageKey(NotePayableInfo requestNotePay) {
		return requestNotePay.getBatchSeqId();
	}

	@Override
	public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
		return null;
	}

	public String getDeveloper() {
		return "";
	}

	public String getBizCode() {
		return "";
	}

	public String getBizDesc() {
		// Only the description is localized; it is loaded by resource key
		// NotePayablePretreatImpl_0 from the ebg-note-banks-boc-net project, with no format
		// arguments.
		return ResManager.loadKDString("应付票据接口路由","NotePayablePretreatImpl_0","ebg-note-banks-boc-net",new Object[0]);
	}

}
