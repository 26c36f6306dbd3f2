/*
 * Carries one batch of note-payable instructions to the bank side, extending BankRequest with
 * batch totals, a bank batch sequence id, a reserved field and the list of NotePayableInfo items.
 * All fields are plain mutable properties, and nothing here checks that totalAmount or totalCount
 * agree with the list.
 */
package kd.ebg.note.business.notePayable.bank;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * description:
 * 该类为银行侧请求类继承BankRequest用于对应参见银行接口交互
 */
public class BankNotePayableRequest extends BankRequest {

    /**
     * 批次总金额
     */
    private BigDecimal totalAmount;
    /**
     * 批次总数量
     */
    private int totalCount;
    /**
     * EBGNotePayableUtils.setBatchNo takes a value of the same name and writes it into each info's
     * obssid.
     */
    private String bankBatchSeqID;
    /**
     * 预留字段
     */
    private String reserved1;

    /**
     * Stays null until set; the plain getter returns that null, while getNotePayableInfosAsArray
     * does not.
     */
    private List<NotePayableInfo> notePayableInfoList;

    public NotePayableInfo[] getNotePayableInfosAsArray() {
        // An unset list yields a zero-length array rather than null, so callers can loop over the
        // result without a check.
        if (Objects.isNull(notePayableInfoList)) {
            return new NotePayableInfo[0];
        }
        // Passing a zero-length array lets toArray allocate a correctly typed array of the list's
        // size. The array is new, so changing it leaves the list as it was.
        return notePayableInfoList.toArray(new NotePayableInfo[0]);
    }

    public String getReserved1() {
        return reserved1;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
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

    public List<NotePayableInfo> getNotePayableInfoList() {
        return notePayableInfoList;
    }

    public void setNotePayableInfoList(List<NotePayableInfo> notePayableInfoList) {
        this.notePayableInfoList = notePayableInfoList;
    }
}
