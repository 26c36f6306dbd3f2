/*
 * Pairs a detail list with a count that is set separately. totalcount is an int that defaults to
 * 0, and nothing here compares it with details.size(), so the caller must keep the two equal.
 */
package kd.ebg.note.common.entity.biz.noteupdate;

import java.io.Serializable;
import java.util.List;

/**
 * 票据状态修改批次：totalcount 须等于明细笔数。
 */
public class NoteStatusUpdateBody implements Serializable {
    private List<NoteStatusDetail> details;
    private int totalcount;

    public List<NoteStatusDetail> getDetails() {
        return details;
    }

    public void setDetails(List<NoteStatusDetail> details) {
        this.details = details;
    }

    public int getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }
}
