/*
 * Queries the bank for the status of payable notes already submitted for issuance, and serves as
 * the default status query of the issuance class in the same package. pack builds the request from
 * the request's whole note list through the shared packer. parse hands the raw response to the
 * shared parser, which writes results into those same list entries.
 */
package kd.ebg.note.banks.bocom.dc.service.news.payable.register;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class CodelessQueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "420105";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票查询", "CodelessQueryRegisterNotePayableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }


    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    /**
     * pageTag is not read, and every note in the request goes into one query message.
     */
    public String pack(BankNotePayableRequest request, String pageTag) {
        String identityType = "";

        return BOCOM_DC_NotePacker.packQueryPayable(request.getNotePayableInfoList(), identityType);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();
        // The parser changes the request's own note objects, so the list returned is the same
        // instance that came in.
        BOCOM_DC_NoteParser.parseQueryRegister(notePayableInfoList, responseStr);
        return notePayableInfoList;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

}
