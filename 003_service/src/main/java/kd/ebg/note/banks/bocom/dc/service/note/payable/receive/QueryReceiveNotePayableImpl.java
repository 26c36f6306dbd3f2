/*
 * Queries the status of notes sent by ReceiveNotePayableImpl over bank interface 421102. The
 * request body comes from the shared query packer, and the shared query parser applies the
 * response to the request's notes in place. match accepts every note.
 */
package kd.ebg.note.banks.bocom.dc.service.note.payable.receive;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryReceiveNotePayableImpl extends AbstractQueryNotePayableImpl {

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // 网银接口编号
        return "421102";
    }

    @Override
    public String getBizDesc() {
        // 提示收票查询
        return ResManager.loadKDString("提示收票查询", "QueryReceiveNotePayableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        // This is the same packer call the cancel query makes, so a change to that packer affects
        // both query classes.
        return BOCOM_DC_NotePacker.queryAcceptReceiveCanclePack(infos);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        BOCOM_DC_NoteParser.queryAcceptReceiveCancleParser(infos, responseStr);
        return infos;
    }

    @Override
    public int getBatchSize() {
        // Keeps each query to a single note, matching the one-note batches of the submitting
        // class.
        return 1;
    }
}
