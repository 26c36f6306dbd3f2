/*
 * Submits a payable-note request under business code 420202. It packs the request's note list with
 * the shared accept/receive/cancel packer and function code "07", then writes the bank's answer
 * back into the same note objects through the shared parser. Batches hold one note, the bank
 * interval is zero and every note matches. Only the function code, the description and the query
 * class it names for follow-up checks separate this class from its receive and cancel siblings.
 */
package kd.ebg.note.banks.bocom.dc.service.news.payable.accept;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class CodelessAcceptNotePayableImpl extends AbstractNotePayableImpl {


    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // A batch size of one means the list handed to pack and parse is meant to hold a single
        // note.
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // The status of a submitted note is followed up through the accept query class, which
        // packs a 420105 query.
        return CodelessQueryAcceptNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return  "";
    }

    @Override
    public String getBizCode() {
        return "420202";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑/提示收票/撤回/撤票（420202）","CodelessAcceptNotePayableImpl_0","ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {    // 构造请求报文
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        // "07" is the function code that sets this submission apart from receive ("10") and cancel
        // ("06"), which use the same packer.
        return BOCOM_DC_NotePacker.acceptReceiveCanclePack(infos, "07");
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {    // 解析响应报文
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // The parser fills results into the request's own NotePayableInfo objects, so the list
        // returned is the list that came in, now updated.
        BOCOM_DC_NoteParser.acceptReceiveCancleParse(notePayableInfos, responseStr);

        return notePayableInfos;
    }

}
