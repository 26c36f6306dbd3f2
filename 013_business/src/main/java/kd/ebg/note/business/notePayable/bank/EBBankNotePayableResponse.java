package kd.ebg.note.business.notePayable.bank;

import java.util.List;

import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * Bank-side payable response: the notes of the batch with the states the bank plugin set on them.
 */
public class EBBankNotePayableResponse extends EBBankResponse {
    private List<NotePayableInfo> notePayableInfos;

    /**
     * This leaves the list null; callers must set it before anything reads getNotePayableInfos.
     */
    public EBBankNotePayableResponse() {
    }

    public EBBankNotePayableResponse(List<NotePayableInfo> notePayableInfos) {
        this.notePayableInfos = notePayableInfos;
    }

    public List<NotePayableInfo> getNotePayableInfos() {
        return notePayableInfos;
    }

    public void setNotePayableInfos(List<NotePayableInfo> notePayableInfos) {
        this.notePayableInfos = notePayableInfos;
    }
}
