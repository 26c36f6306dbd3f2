/*
 * Submits draft-issue requests one note per batch. BankBusinessConfig.isOnlineRegister chooses
 * between online and common packing in NotePacker and the matching parsing in NoteParser. Later
 * status checks go through QueryRegisterNotePayableImpl.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.register;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.cib.dc.BankBusinessConfig;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class RegisterNoteImpl extends AbstractNotePayableImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNoteImpl.class);

    /**
     * One note per batch, which matches the status query reading only the first note of the list.
     */
    public int getBatchSize() {
        return 1;
    }

    /**
     * Tells the framework to check issued drafts with QueryRegisterNotePayableImpl.
     */
    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRegisterNotePayableImpl.class;
    }
    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return "NEWEBDRAWTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票","RegisterNoteImpl_0","ebg-note-banks-cib-dc");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    /**
     * The packer is chosen only by the online-registration flag. The query class also checks the
     * AC01 draft type.
     */
    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String reqStr) {
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        if (BankBusinessConfig.isOnlineRegister()) {

            return new NotePacker().packOnline(notePayableInfos);
        }

        return new NotePacker().packCommon(notePayableInfos);

    }

    /**
     * The parser writes the results into the request's notes, and that same list is returned.
     */
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        final List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        if (BankBusinessConfig.isOnlineRegister()) {

            new NoteParser().parseOnline(notePayableInfos, rspStr);
        } else {
            new NoteParser().parseCommon(notePayableInfos, rspStr);
        }
        return notePayableInfos;

    }

}
