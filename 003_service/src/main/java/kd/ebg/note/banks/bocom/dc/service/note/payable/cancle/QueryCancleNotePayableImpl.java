/*
 * Queries the status of notes sent through the cancel path, using bank interface 421102. pack and
 * parse call the same packer and parser methods as QueryReceiveNotePayableImpl, so both query
 * classes build identical requests. They differ only in the description text and in match, which
 * here returns false for every note.
 */
package kd.ebg.note.banks.bocom.dc.service.note.payable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryCancleNotePayableImpl extends AbstractQueryNotePayableImpl {

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // 网银接口编号
        return "421102";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤回查询", "QueryCancleNotePayableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        return BOCOM_DC_NotePacker.queryAcceptReceiveCanclePack(request.getNotePayableInfoList());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // The parser writes results into the request's note objects, so the list returned is the
        // same instance that was sent.
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        BOCOM_DC_NoteParser.queryAcceptReceiveCancleParser(notePayableInfos, responseStr);
        return notePayableInfos;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }
}
