/*
 * Checks the outcome of a receivable-note withdrawal ("REVOBILL") and copies the note status and
 * circulation status onto the request's items. doBiz runs ICBC_OPA_Packer.doQueryReceive first. It
 * then takes status entries from NoteStatusImpl, passing the receivable request in the second
 * argument with null for the payable one. The remaining overrides return empty strings, null or
 * zero, so the query work lives in doBiz.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.NoteStatusImpl;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.Notestatus;
import kd.ebg.note.banks.icbc.opa.service.note.util.ICBC_OPA_Packer;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class QueryCancleNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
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
        return ResManager.loadKDString("通用撤回申请查询","QueryCancleNoteReceivableImpl_0","ebg-note-banks-icbc-opa",new Object[0] );
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        return null;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        ICBC_OPA_Packer.doQueryReceive(request, "REVOBILL");
        List<Notestatus> message = NoteStatusImpl.getMessage(null, request);
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        // Items and status entries are paired by index. The status list must be at least as long
        // as the item list and in the same order, or get(i) throws IndexOutOfBoundsException.
        for (int i = 0; i < infos.size(); i++) {
            NoteReceivableInfo info = infos.get(i);
            info.setNoteStatus(message.get(i).getNoteStatus());
            info.setCirStatus(message.get(i).getNoteCirStatus());
        }
        return new EBBankNoteReceivableResponse(infos);
    }
}
