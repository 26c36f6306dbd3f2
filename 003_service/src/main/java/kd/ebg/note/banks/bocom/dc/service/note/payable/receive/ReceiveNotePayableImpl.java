/*
 * Submits a payable note over bank interface 420202, whose description also covers acceptance
 * prompts, withdrawals and cancellations. pack and parse share their helpers with
 * CancleNotePayableImpl, and only the "10" code passed to the packer differs. parse updates the
 * request's notes in place and returns that same list. Follow-up status checks go to
 * QueryReceiveNotePayableImpl.
 */
package kd.ebg.note.banks.bocom.dc.service.note.payable.receive;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class ReceiveNotePayableImpl extends AbstractNotePayableImpl {


    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryReceiveNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // 网银接口编号
        return "420202";
    }

    @Override
    public String getBizDesc() {
        // 网银交易描述
        return ResManager.loadKDString("出票处理-提示承兑/提示收票/撤回/撤票（420202）", "ReceiveNotePayableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        //组装明细信息
        return BOCOM_DC_NotePacker.acceptReceiveCanclePack(request.getNotePayableInfoList(), "10");
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        //解析返回逻辑
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        BOCOM_DC_NoteParser.acceptReceiveCancleParse(notePayableInfos, responseStr);
        return notePayableInfos;
    }
}
