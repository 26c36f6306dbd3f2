/*
 * Checks the outcome of a prompt-to-receive submission. doBiz runs the shared ICBC payable query
 * for COLBIAPPLY, the code ReceiveNotePayableImpl submits under. It then loads note status details
 * and copies each note status and circulation status onto the request's records in list order.
 */
package kd.ebg.note.banks.icbc.opa.service.note.payable.receive;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.NoteStatusImpl;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.Notestatus;
import kd.ebg.note.banks.icbc.opa.service.note.util.ICBC_OPA_Packer;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 提示收票查询
 */
public class QueryReceiveNotePayableImpl extends AbstractQueryNotePayableImpl {
	private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryReceiveNotePayableImpl.class);

	@Override
	public String getDeveloper() {
		return "";
	}

	@Override
	public String getBizCode() {
		return "QBIPCOL";
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("提示收票查询", "QueryReceiveNotePayableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
	}

	@Override
	public boolean match(NotePayableInfo payable) {
		return true;
	}

	@Override
	public String pack(BankNotePayableRequest request, String step) {
		return null;
	}

	@Override
	public List<NotePayableInfo> parse(BankNotePayableRequest request, String step) {
		return null;
	}

	@Override
	public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
		ICBC_OPA_Packer.doQueryPayable(request, "COLBIAPPLY");
		List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();
		// 按顺序回填票据状态和流通状态
		List<Notestatus> statuslist=NoteStatusImpl.getMessage(request,null);
		// Index j links each status to a record, so the status list must follow record order and
		// have at least as many entries as there are records. A shorter list throws
		// IndexOutOfBoundsException.
		for (int j = 0; j < notePayableInfoList.size(); j++) {
			NotePayableInfo info = notePayableInfoList.get(j);
			info.setNoteStatus(statuslist.get(j).getNoteStatus() );
			info.setCirStatus(statuslist.get(j).getNoteCirStatus());

		}
		// The returned response wraps the request's own list, so the copied statuses are visible
		// through both.
		return new EBBankNotePayableResponse(notePayableInfoList);
	}

	@Override
	public int getBatchSize() {
		return 1;
	}
}
