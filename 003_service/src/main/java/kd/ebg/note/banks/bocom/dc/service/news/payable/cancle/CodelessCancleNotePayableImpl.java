/*
 * Submits the cancel variant of the 420202 payable-note operation. pack hands the request's notes
 * to the shared accept/receive/cancel packer with function code "06", and parse writes the bank's
 * reply into those same notes with the shared parser. Each batch holds one note, every note is
 * matched, and status is followed up through the cancel query class. Apart from the function code,
 * the description and the query class, the code matches the accept and receive submit classes.
 */
package kd.ebg.note.banks.bocom.dc.service.news.payable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 *      出票处理-提示承兑/提示收票/撤回/撤票（420202  功能代码: 06）
 */
public class CodelessCancleNotePayableImpl extends AbstractNotePayableImpl {

    private  EBGNotePayableUtils PayableEBGBusinessUtils;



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
        // Follow-up status checks go through the cancel query class, whose match returns false for
        // every note.
        return CodelessQueryCancleNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return  "";
    }

    @Override
    public String getBizCode() {
        // This shares business code 420202 with the accept and receive submissions; the function
        // code given in pack tells them apart.
        return "420202";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票处理-提示承兑/提示收票/撤回/撤票（420202）","CodelessCancleNotePayableImpl_0","ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {    // 构造请求报文
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // Function code "06" marks this request as a cancel, as the class comment states.
        return BOCOM_DC_NotePacker.acceptReceiveCanclePack(notePayableInfos,"06");
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {    // 解析响应报文
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();
        // The same parser as in the other submit classes updates the request's notes in place, and
        // the list passed in is the one returned.
        BOCOM_DC_NoteParser.acceptReceiveCancleParse(notePayableInfoList, responseStr);
        return notePayableInfoList;
    }
}
