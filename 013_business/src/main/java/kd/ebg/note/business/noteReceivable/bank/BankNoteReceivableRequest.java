/*
 * Carries one batch of notes receivable to a bank implementation, on top of the fields inherited
 * from BankRequest. It holds batch totals, a bank batch sequence id, reserved1 and the note list.
 * BankNoteReceivableTask reads the header, list and batch id from it, and replaces the list with
 * the notes it has claimed before calling the bank.
 */
package kd.ebg.note.business.noteReceivable.bank;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class BankNoteReceivableRequest extends BankRequest {
    /**
     * 总金额
     */
    private BigDecimal totalAmount;

    /**
     * 总笔数
     */
    private int totalCount;

    /**
     * 批次号
     */
    private String bankBatchSeqID;

    private String reserved1;
    /**
     * 传入集合参数对象
     */
    private List<NoteReceivableInfo> noteReceivableInfos;

    /**
     * A null list yields an empty array. Otherwise toArray with a zero-length array makes the list
     * allocate a NoteReceivableInfo array of its own size.
     */
    public NoteReceivableInfo[] getNoteReceivableInfosAsArray() {
        if (Objects.isNull(this.noteReceivableInfos)) {
            return new NoteReceivableInfo[0];
        }
        return noteReceivableInfos.toArray(new NoteReceivableInfo[0]);
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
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

    public String getBankBatchSeqID() {
        return bankBatchSeqID;
    }

    public void setBankBatchSeqID(String bankBatchSeqID) {
        this.bankBatchSeqID = bankBatchSeqID;
    }

    /**
     * Unlike the array getter, this returns the stored list itself, which may be null.
     */
    public List<NoteReceivableInfo> getNoteReceivableInfos() {
        return noteReceivableInfos;
    }

    public void setNoteReceivableInfos(List<NoteReceivableInfo> noteReceivableInfos) {
        this.noteReceivableInfos = noteReceivableInfos;
    }

}
