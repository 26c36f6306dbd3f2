/*
 * Holds one note of a note-info batch as eleven String fields with a getter and setter each. The
 * same object type serves the request and the response, so the values a caller sets and the values
 * filled in later live on one instance. Numbers, rates, day counts and dates are all text, so no
 * arithmetic or rounding happens here.
 */
package kd.ebg.note.common.entity.biz.noteinfo;

import java.io.Serializable;

/**
 * 票据信息查询的一条明细：请求时带票号等，响应时补上银行算出的贴现金额、计息天数等。
 */
public class NoteInfoDetail implements Serializable {
    private String amount;
    /**
     * discountRate and increaseRate are separate texts; this class never combines them into one
     * rate.
     */
    private String discountRate;
    private String dueDate;
    private String increaseRate;
    private String noteNo;
    private String payRateType;
    private String payeeCnapsCode;
    /**
     * discountAmount, intDays, intDaysAdjust and recInt are not computed from amount, the rates or
     * dueDate here; each holds whatever text was set, or null.
     */
    private String discountAmount;
    /**
     * intDays and intDaysAdjust are both text, so adding them needs parsing first, and neither is
     * derived from the other.
     */
    private String intDays;
    private String intDaysAdjust;
    private String recInt;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(String discountRate) {
        this.discountRate = discountRate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getIncreaseRate() {
        return increaseRate;
    }

    public void setIncreaseRate(String increaseRate) {
        this.increaseRate = increaseRate;
    }

    public String getNoteNo() {
        return noteNo;
    }

    public void setNoteNo(String noteNo) {
        this.noteNo = noteNo;
    }

    public String getPayRateType() {
        return payRateType;
    }

    public void setPayRateType(String payRateType) {
        this.payRateType = payRateType;
    }

    public String getPayeeCnapsCode() {
        return payeeCnapsCode;
    }

    public void setPayeeCnapsCode(String payeeCnapsCode) {
        this.payeeCnapsCode = payeeCnapsCode;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getIntDays() {
        return intDays;
    }

    public void setIntDays(String intDays) {
        this.intDays = intDays;
    }

    public String getIntDaysAdjust() {
        return intDaysAdjust;
    }

    public void setIntDaysAdjust(String intDaysAdjust) {
        this.intDaysAdjust = intDaysAdjust;
    }

    public String getRecInt() {
        return recInt;
    }

    public void setRecInt(String recInt) {
        this.recInt = recInt;
    }
}
