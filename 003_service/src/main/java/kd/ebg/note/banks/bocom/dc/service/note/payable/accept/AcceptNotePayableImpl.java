/*
 * The submit side of business 420202 for payable notes. pack hands the request's note infos and
 * the literal "07" to BOCOM_DC_NotePacker.acceptReceiveCanclePack. parse passes the same infos and
 * the response to BOCOM_DC_NoteParser.acceptReceiveCancleParse. The outcome is then confirmed
 * through QueryAcceptNotePayableImpl, the class named by defaultQueryClass.
 */
package kd.ebg.note.banks.bocom.dc.service.note.payable.accept;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class AcceptNotePayableImpl extends AbstractNotePayableImpl {


    @Override
    public long getBankInterval() {
        // No wait interval is requested between bank calls.
        return 0;
    }

    @Override
    public int getBatchSize() {
        // Each request carries a single note info.
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryAcceptNotePayableImpl.class;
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
        return ResManager.loadKDString("提示承兑/提示收票/撤回/撤票（420202）","AcceptNotePayableImpl_0",
                "ebg-note-banks-bocom-dc",new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Every note info is accepted by this implementation.
        return true;
    }
    /**
     * 组装报文
     */
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        return BOCOM_DC_NotePacker.acceptReceiveCanclePack(infos,"07");
    }

    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        BOCOM_DC_NoteParser.acceptReceiveCancleParse(notePayableInfos,responseStr);
        // The request's own list is returned, not a copy, after it has been passed to the parser
        // together with the response.
        return notePayableInfos;
    }

}
