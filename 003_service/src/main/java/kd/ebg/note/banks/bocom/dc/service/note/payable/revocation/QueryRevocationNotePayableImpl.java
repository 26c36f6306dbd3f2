/*
 * Handles the status query, business code 421102, that follows a payable-note issuing action. pack
 * passes the request's note list to a shared packer. parse passes that same list with the raw
 * response to a shared parser, then returns the list object it passed in, so any results must be
 * written onto those note objects rather than into a new list.
 */
package kd.ebg.note.banks.bocom.dc.service.note.payable.revocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 *  @description 应付票据--出票处理--提示承兑/提示收票/撤回/撤票  查询结果
 */
public class QueryRevocationNotePayableImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "421102";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤票查询", "QueryRevocationNotePayableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        // The pageTag argument is not used; the query message is built from the notes alone.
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
        return 0;
    }
}
