/*
 * Queries the bank for the status of payable notes after a revocation-type submission, and serves
 * as the default query of the revocation class in the same package. It uses the same shared query
 * packer and the same transaction code as the issuance query. It differs only in its parser, which
 * writes results into the request's own note list.
 */
package kd.ebg.note.banks.bocom.dc.service.news.payable.revocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class CodelessQueryRevocationNotePayableImpl extends AbstractQueryNotePayableImpl {


    @Override
    public String getDeveloper() {
        // Developer is null here, unlike the other classes.
        return null;
    }

    @Override
    public String getBizCode() {
        return "420105";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤票查询", "CodelessQueryRevocationNotePayableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    /**
     * pageTag is not read. The whole note list is packed exactly as the issuance query packs it.
     */
    public String pack(BankNotePayableRequest request, String pageTag) {
        String identityType = "";

        return BOCOM_DC_NotePacker.packQueryPayable(request.getNotePayableInfoList(), identityType);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // The list is updated in place by the parser and returned as the same instance.
        BOCOM_DC_NoteParser.queryAcceptReceiveCancleParser(notePayableInfos, responseStr);
        return notePayableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

}
