/*
 * Submits the receive variant of the 420202 payable-note operation. pack hands the request's notes
 * to the shared accept/receive/cancel packer with function code "10", and parse lets the shared
 * parser write the bank's reply into those same notes. Batches hold one note, every note is
 * matched and the bank interval is zero. Follow-up status checks go through the receive query
 * class.
 */
package kd.ebg.note.banks.bocom.dc.service.news.payable.receive;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 *      出票处理-提示承兑/提示收票/撤回/撤票（420202  功能代码: 10）
 */
public class CodelessReceiveNotePayableImpl extends AbstractNotePayableImpl {

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // Once this submission is sent, the receive query class packs a 420105 query for the same
        // notes.
        return CodelessQueryReceiveNotePayableImpl.class;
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
        return ResManager.loadKDString("出票处理-提示承兑/提示收票/撤回/撤票（420202）","CodelessReceiveNotePayableImpl_0","ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }


    @Override
    public String pack(BankNotePayableRequest request, String s) {    // 构造请求报文
        // Function code "10" selects receive, as the class comment states; accept uses "07" and
        // cancel uses "06" with the same packer.
        return BOCOM_DC_NotePacker.acceptReceiveCanclePack(request.getNotePayableInfoList(),"10");
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {    // 解析响应报文
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // The request's notes are updated in place and returned, so callers see the results on the
        // objects they submitted.
        BOCOM_DC_NoteParser.acceptReceiveCancleParse(notePayableInfos, responseStr);

        return notePayableInfos;
    }


}
