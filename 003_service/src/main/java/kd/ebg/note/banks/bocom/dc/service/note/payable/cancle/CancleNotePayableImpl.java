/*
 * Sends one payable-note request through bank interface 420202 and reads back its result. pack
 * passes the request's note list to the shared packer with the code "06". parse lets the shared
 * parser write the response into those same note objects and returns the request's own list, not a
 * new one. The receive class calls the same packer and parser with "10", so that argument alone
 * tells the two requests apart. defaultQueryClass names QueryCancleNotePayableImpl as the class
 * for later status checks.
 */
package kd.ebg.note.banks.bocom.dc.service.note.payable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.model.NotePayableInfo;

public class CancleNotePayableImpl extends AbstractNotePayableImpl {

    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        // One note per request, so the packer always receives a one-element list.
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryCancleNotePayableImpl.class;
    }

    private EBGNotePayableUtils PayableEBGBusinessUtils;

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
        return ResManager.loadKDString("出票处理-提示承兑/提示收票/撤回/撤票（420202）", "CancleNotePayableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        //组装明细信息
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        return BOCOM_DC_NotePacker.acceptReceiveCanclePack(notePayableInfos, "06");
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        //解析返回逻辑
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();
        BOCOM_DC_NoteParser.acceptReceiveCancleParse(notePayableInfoList, responseStr);
        return notePayableInfoList;
    }
}
