/*
 * Holds one batch of receivable note details along with its batch number, reserved1, a total
 * amount and a count. Every value is stored and returned exactly as set, and totalAmount and
 * totalCount are never computed from details. They agree with the list only if the caller sets all
 * three together.
 */
package kd.ebg.note.common.entity.biz.notereceivable;

import java.io.Serializable;
import java.util.List;

/**
 * 应收票据批次：请求与响应共用，查询请求(QueryNoteReceivableRequest)也用它带批次号与 reserved1。
 */
public class NoteReceivableBody implements Serializable {
    private List<NoteReceivableDetail> details;
    private String batchSeqId;
    private String reserved1;
    /**
     * totalAmount is text, so a sum of detail draftAmount values must be turned into a String
     * before it is stored here. totalCount is a primitive int and reads 0, not null, when it was
     * never set.
     */
    private String totalAmount;
    private int totalCount;

    public List<NoteReceivableDetail> getDetails() {
        return details;
    }

    public void setDetails(List<NoteReceivableDetail> details) {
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
