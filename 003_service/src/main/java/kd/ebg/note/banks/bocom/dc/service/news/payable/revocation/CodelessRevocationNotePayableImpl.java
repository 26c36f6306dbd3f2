/*
 * Submits the request's notes to the bank through a shared accept, receive and cancel packer, and
 * records the bank's answer in those same notes. pack and parse both delegate to shared packer and
 * parser methods. Status follow-up runs through the query class named by defaultQueryClass.
 */
package kd.ebg.note.banks.bocom.dc.service.news.payable.revocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class CodelessRevocationNotePayableImpl extends AbstractNotePayableImpl {

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return CodelessQueryRevocationNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "420202";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票处理-提示承兑/提示收票/撤回/撤票（420202）", "CodelessRevocationNotePayableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // The literal 02 is passed to the shared packer as its second argument. The full note
        // list, not just the first entry, goes into the message.
        return BOCOM_DC_NotePacker.acceptReceiveCanclePack(notePayableInfos, "02");
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // The parser writes outcomes into the same note objects, so the returned list is the
        // request's own list.
        BOCOM_DC_NoteParser.acceptReceiveCancleParse(notePayableInfos, responseStr);
        return notePayableInfos;
    }
}
