/*
 * Plain data holder that serves as the body of both the note-info request and its response. It
 * keeps a batch sequence id, a total count, the list of note details and a new-ECDS marker. No
 * setter validates its input. Until a setter is called, the object fields are null and totalCount
 * is zero.
 */
package kd.ebg.note.business.noteinfo.bank;

import java.util.List;

import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoDetail;

public class BankNoteInfoBody {
    private String batchSeqId;
    private int totalCount;
    private List<NoteInfoDetail> details;
    /**
     * Held as a String, not a boolean, and stored exactly as given.
     */
    private String isNewECDS;

    public BankNoteInfoBody() {
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<NoteInfoDetail> getDetails() {
        return details;
    }

    public void setDetails(List<NoteInfoDetail> details) {
        this.details = details;
    }

    public String getIsNewECDS() {
        return isNewECDS;
    }

    public void setIsNewECDS(String isNewECDS) {
        this.isNewECDS = isNewECDS;
    }
}
