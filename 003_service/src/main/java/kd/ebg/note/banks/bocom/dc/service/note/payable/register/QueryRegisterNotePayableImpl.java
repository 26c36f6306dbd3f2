/*
 * Queries the result of a note issuance over bank interface 420105 and is the follow-up query
 * class named by RegisterNotePayableImpl. pack builds the request from the note list with an empty
 * second argument. parse lets the registration parser write status into the request's notes and
 * returns that same list.
 */
package kd.ebg.note.banks.bocom.dc.service.note.payable.register;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {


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
        return ResManager.loadKDString("出票查询", "QueryRegisterNotePayableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        return BOCOM_DC_NotePacker.packQueryPayable(request.getNotePayableInfoList(), "");
    }


    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();
        BOCOM_DC_NoteParser.parseQueryRegister(notePayableInfoList, responseStr);
        return notePayableInfoList;
    }

    @Override
    public int getBatchSize() {
        // Returns 0 here, unlike the batch size of 1 used by every other class shown.
        return 0;
    }
}
