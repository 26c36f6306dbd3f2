/*
 * A mutable bean whose accessors read and write their fields directly, with no checks. The lookup
 * keys, reason and result fields are Strings that start null, and the target status is an int that
 * starts at 0.
 */
package kd.ebg.note.common.entity.biz.noteupdate;

import java.io.Serializable;

/**
 * 一条状态修改：按批次号与明细流水号找到票据，改为 modifyStatus(12 成功/13 失败)。
 * updateStatus、ebStatus、ebStatusMsg 为处理后回填的结果。
 */
public class NoteStatusDetail implements Serializable {
    private String batchSeqID;
    private String detailSeqID;
    /**
     * A primitive int, so a value that was never set reads 0. That is neither of the two codes
     * named above, and it cannot be told apart from an explicit 0.
     */
    private int modifyStatus;
    private String updateReason;
    private String ebStatus;
    private String updateStatus;
    private String ebStatusMsg;

    public String getBatchSeqID() {
        return batchSeqID;
    }

    public void setBatchSeqID(String batchSeqID) {
        this.batchSeqID = batchSeqID;
    }

    public String getDetailSeqID() {
        return detailSeqID;
    }

    public void setDetailSeqID(String detailSeqID) {
        this.detailSeqID = detailSeqID;
    }

    public int getModifyStatus() {
        return modifyStatus;
    }

    public void setModifyStatus(int modifyStatus) {
        this.modifyStatus = modifyStatus;
    }

    public String getUpdateReason() {
        return updateReason;
    }

    public void setUpdateReason(String updateReason) {
        this.updateReason = updateReason;
    }

    public String getEbStatus() {
        return ebStatus;
    }

    public void setEbStatus(String ebStatus) {
        this.ebStatus = ebStatus;
    }

    public String getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(String updateStatus) {
        this.updateStatus = updateStatus;
    }

    public String getEbStatusMsg() {
        return ebStatusMsg;
    }

    public void setEbStatusMsg(String ebStatusMsg) {
        this.ebStatusMsg = ebStatusMsg;
    }
}
