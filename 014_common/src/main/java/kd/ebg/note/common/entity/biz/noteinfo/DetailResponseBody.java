/*
 * Carries a batch of NoteInfoDetail entries with a batch id, a text flag and an int count;
 * NoteInfoRequest and NoteInfoResponse both use this same type as their body.
 */
package kd.ebg.note.common.entity.biz.noteinfo;

import java.io.Serializable;
import java.util.List;

/**
 * 票据信息查询的请求体与响应体：批次号、笔数、是否新电票与票据明细。
 */
public class DetailResponseBody implements Serializable {
    private List<NoteInfoDetail> details;
    private String batchSeqId;
    private String isNewECDS;
    /**
     * A primitive int that defaults to 0 and is kept apart from details, so it can differ from the
     * list size.
     */
    private int totalCount;

    public List<NoteInfoDetail> getDetails() {
        return details;
    }

    public void setDetails(List<NoteInfoDetail> details) {
        this.details = details;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public String getIsNewECDS() {
        return isNewECDS;
    }

    public void setIsNewECDS(String isNewECDS) {
        this.isNewECDS = isNewECDS;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
