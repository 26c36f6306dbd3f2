/*
 * Submits the payable-note issuing action under business code 420202 and names
 * QueryRevocationNotePayableImpl as the class that later checks its result. Both pack and parse
 * work on the request's note list. A shared packer builds the message from the whole list with a
 * fixed action value, and a shared parser reads the response against that same list, which parse
 * then returns.
 */
package kd.ebg.note.banks.bocom.dc.service.note.payable.revocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 *  @description 应付票据--出票处理--提示承兑/提示收票/撤回/撤票
 */
public class RevocationNotePayableImpl extends AbstractNotePayableImpl {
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
        // Follow-up status checks for notes sent here go through this class, which uses business
        // code 421102.
        return QueryRevocationNotePayableImpl.class;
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
        return ResManager.loadKDString("出票处理-提示承兑/提示收票/撤回/撤票（420202）",
                "RevocationNotePayableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // The fixed value "02" is handed to the packer as its second argument, and pageTag is
        // ignored.
        return BOCOM_DC_NotePacker.acceptReceiveCanclePack(notePayableInfos,"02");
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        BOCOM_DC_NoteParser.acceptReceiveCancleParse(notePayableInfos,responseStr);
        return notePayableInfos;
    }
}
