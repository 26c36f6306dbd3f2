/*
 * Holds a batch number, reserved1, a count and a detail list, each stored and returned exactly as
 * set. totalCount is a primitive int that reads 0 when unset, and it is never derived from
 * details.
 */
package kd.ebg.note.common.entity.biz.querynotepayable;

import java.io.Serializable;
import java.util.List;

/**
 * 应付票据查询的请求体与响应体：批次号、reserved1(特殊操作，如 forceQuery)、笔数与明细。
 */
public class QueryNotePayableBody implements Serializable {
    /**
     * The list is stored as given and handed back as the same object, so changes made through
     * getDetails show up in this body.
     */
    private List<QueryNotePayableDetail> details;
    private String batchSeqId;
    private String reserved1;
    private int totalCount;

    public List<QueryNotePayableDetail> getDetails() {
        return details;
    }

    public void setDetails(List<QueryNotePayableDetail> details) {
        this.details = details;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public String getReserved1() {
        return reserved1;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
