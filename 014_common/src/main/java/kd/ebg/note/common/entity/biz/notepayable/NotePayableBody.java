/*
 * Groups NotePayableDetail entries under a batch id with a text total amount and an int total
 * count, without any checks.
 */
package kd.ebg.note.common.entity.biz.notepayable;

import java.io.Serializable;
import java.util.List;

/**
 * 应付票据批次：批次号、总金额(文本)、总笔数与明细。
 */
public class NotePayableBody implements Serializable {
    private List<NotePayableDetail> details;
    private String batchSeqId;
    /**
     * totalAmount is text while each detail amount is a BigDecimal, and neither total is
     * recomputed from details, so callers must keep them consistent.
     */
    private String totalAmount;
    private int totalCount;

    public List<NotePayableDetail> getDetails() {
        return details;
    }

    public void setDetails(List<NotePayableDetail> details) {
        this.details = details;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
