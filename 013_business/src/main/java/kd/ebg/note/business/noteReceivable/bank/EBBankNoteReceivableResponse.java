package kd.ebg.note.business.noteReceivable.bank;

import java.util.List;

import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * Bank-side receivable response: the notes of the batch with the states the bank plugin set on them.
 */
public class EBBankNoteReceivableResponse extends EBBankResponse {
    private List<NoteReceivableInfo> noteReceivableInfos;

    /**
     * This leaves the list null; callers must set it before anything reads getNoteReceivableInfos.
     */
    public EBBankNoteReceivableResponse() {
    }

    public EBBankNoteReceivableResponse(List<NoteReceivableInfo> noteReceivableInfos) {
        this.noteReceivableInfos = noteReceivableInfos;
    }

    public List<NoteReceivableInfo> getNoteReceivableInfos() {
        return noteReceivableInfos;
    }

    public void setNoteReceivableInfos(List<NoteReceivableInfo> noteReceivableInfos) {
        this.noteReceivableInfos = noteReceivableInfos;
    }
}
