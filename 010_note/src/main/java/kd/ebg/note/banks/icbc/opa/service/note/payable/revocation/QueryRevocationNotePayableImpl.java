/*
 * Looks up how a payable-note revocation ended and copies each note's status onto the request's
 * own items. doBiz first runs ICBC_OPA_Packer.doQueryPayable with the revocation code "ADSTBILL".
 * It then fetches status entries from NoteStatusImpl and returns the same items, now updated, in
 * the response. The pack, parse and batch-size overrides return null or zero, so the query work
 * sits in doBiz.
 */
package kd.ebg.note.banks.icbc.opa.service.note.payable.revocation;

import java.util.List;

import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.NoteStatusImpl;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.Notestatus;
import kd.ebg.note.banks.icbc.opa.service.note.util.ICBC_OPA_Packer;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryRevocationNotePayableImpl extends AbstractQueryNotePayableImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRevocationNotePayableImpl.class);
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
        return "QBCBILL";
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {

        return null;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        ICBC_OPA_Packer.doQueryPayable(request, "ADSTBILL");
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();
        // 通过票据信息查询接口判断状态
        List<Notestatus> message = NoteStatusImpl.getMessage(request, null);
        // Entries are matched to items by position: item i takes its note status and circulation
        // status from entry i. getMessage must therefore return at least as many entries as there
        // are items, in the request's order; with fewer, get(i) throws IndexOutOfBoundsException.
        for (int i = 0; i < notePayableInfoList.size(); i++) {
            NotePayableInfo info = notePayableInfoList.get(i);
            info.setNoteStatus(message.get(i).getNoteStatus());
            info.setCirStatus(message.get(i).getNoteCirStatus());
        }
        return new EBBankNotePayableResponse(notePayableInfoList);
    }

}
