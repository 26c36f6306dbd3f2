/*
 * Reads back the status of a payment presentment and copies each note's status and circulation
 * status onto the request's notes. doBiz first calls ICBC_OPA_Packer.doQueryReceive with the
 * PSAPPLY code, then fetches status entries through NoteStatusImpl.getMessage. It pairs those
 * entries with the notes by position.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.NoteStatusImpl;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.Notestatus;
import kd.ebg.note.banks.icbc.opa.service.note.util.ICBC_OPA_Packer;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 提示付款申请查询
 */
public class QueryPaymentNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "QBIPPAY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款申请查询", "QueryPaymentNoteReceivableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String paymentInfoType) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String s) {
        return null;
    }

    /**
     * No payment state is set here; only the note status and circulation status fields change, on
     * the request's own note objects.
     */
    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {

        ICBC_OPA_Packer.doQueryReceive(request,"PSAPPLY");
        List<Notestatus> message = NoteStatusImpl.getMessage(null, request);
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        // Entries are paired by index, so message must hold at least one entry per note, in the
        // same order. With fewer entries, get(i) throws IndexOutOfBoundsException, and nothing
        // here catches it.
        for (int i = 0; i < infos.size(); i++) {
            NoteReceivableInfo note = infos.get(i);
            note.setNoteStatus(message.get(i).getNoteStatus());
            note.setCirStatus(message.get(i).getNoteCirStatus());
        }
        return new EBBankNoteReceivableResponse(infos);
    }
}
