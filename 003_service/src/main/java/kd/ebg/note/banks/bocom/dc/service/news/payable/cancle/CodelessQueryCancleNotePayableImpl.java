/*
 * Queries the outcome of a cancel submission under business code 420105 and is the query class
 * named by the cancel submit class. It packs and parses exactly as the accept and receive query
 * classes do, through the shared query packer and parser. It differs from them only in its
 * description, in match and in getDeveloper.
 */
package kd.ebg.note.banks.bocom.dc.service.news.payable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class CodelessQueryCancleNotePayableImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {
        // Returns null for developer, unlike the sibling query classes which return "".
        return null;
    }

    @Override
    public String getBizCode() {
        return "420105";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤回查询", "CodelessQueryCancleNotePayableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // This returns false for every note, where the accept and receive query classes return
        // true.
        return false;
    }


    @Override
    public String pack(BankNotePayableRequest request, String s) {

        // The second argument is empty, as in the sibling query classes.
        return BOCOM_DC_NotePacker.packQueryPayable(request.getNotePayableInfoList(),"");
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // Status results are written into the request's own note objects, and that same list is
        // returned.
        BOCOM_DC_NoteParser.queryAcceptReceiveCancleParser(notePayableInfos,responseStr);

        return notePayableInfos;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }
}
