/*
 * Queries the outcome of a receive submission under business code 420105 and is the query class
 * named by the receive submit class. pack builds the query from the request's notes through the
 * shared query packer with an empty second argument. parse lets the shared query parser update
 * those notes from the bank's reply and returns them. Every note matches and each batch holds one
 * note.
 */
package kd.ebg.note.banks.bocom.dc.service.news.payable.receive;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 *     提示收票查询（420105）
 */
public class CodelessQueryReceiveNotePayableImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // This uses the same business code as the accept and cancel queries; only the description
        // differs.
        return "420105";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票查询","CodelessQueryReceiveNotePayableImpl_0","ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }


    @Override
    public String pack(BankNotePayableRequest request, String s) {

        return BOCOM_DC_NotePacker.packQueryPayable(request.getNotePayableInfoList(),"");
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        // The parser updates the notes in place, so the list returned is the request's own list.
        BOCOM_DC_NoteParser.queryAcceptReceiveCancleParser(infos,responseStr);
        return infos;
    }

    @Override
    public int getBatchSize() {
        // One note per query batch, matching the one-note batches of the receive submission.
        return 1;
    }
}
