/*
 * Checks the outcome of a cancellation. doBiz runs the shared ICBC payable query for REVOBILL, the
 * code CancleNotePayableImpl submits under. It then loads note status details and copies each note
 * status and circulation status onto the request's records by position.
 */
package kd.ebg.note.banks.icbc.opa.service.note.payable.cancle;

import java.util.List;

import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.NoteStatusImpl;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.Notestatus;
import kd.ebg.note.banks.icbc.opa.service.note.util.ICBC_OPA_Packer;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 撤销结果查询
 */
public class QueryCancleNotePayableImpl extends AbstractQueryNotePayableImpl {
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
        return "QBCPCOL";
    }

    @Override
    public boolean match(NotePayableInfo payable) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest request, String step) {
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String str) {
        return null;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        ICBC_OPA_Packer.doQueryPayable(request, "REVOBILL");
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();
        // 按顺序回填票据状态和流通状态
        List<Notestatus> statuslist=NoteStatusImpl.getMessage(request,null);
        // Status j is paired with record j, so the status list must follow record order and be at
        // least as long as the record list; otherwise get(j) throws IndexOutOfBoundsException.
        for (int j = 0; j < notePayableInfoList.size(); j++) {
            NotePayableInfo info = notePayableInfoList.get(j);
            info.setNoteStatus(statuslist.get(j).getNoteStatus() );
            info.setCirStatus(statuslist.get(j).getNoteCirStatus());

        }
        // The response wraps the request's own list, which now carries the copied statuses.
        return new EBBankNotePayableResponse(notePayableInfoList);
    }
}
