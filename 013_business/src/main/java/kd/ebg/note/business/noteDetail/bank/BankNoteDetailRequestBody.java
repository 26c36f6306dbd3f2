/*
 * Plain holder for note-detail query criteria: note number ranges, issue and due date ranges,
 * paging values, holder details and further filter codes, each with a matching getter and setter
 * and no validation or defaults beyond Java's own.
 */
package kd.ebg.note.business.noteDetail.bank;

import java.time.LocalDate;

public class BankNoteDetailRequestBody {
    // 票据号码起始
    private String startNo;

    // 票据号码截至
    private String endNo;

    // 是否包含子票区
    private String subRange;

    // 是否采用新的电票系统标准
    private String isNewECDS;

    // 平台来源
    private String grdBag;

    // 票据类型
    private String draftType;

    // 出票日期起始
    private LocalDate startIssueDate;

    // 出票日期截至
    private LocalDate endIssueDate;

    // 汇票到期日起始
    private LocalDate startDueDate;

    // 汇票到期日截至
    private LocalDate endDueDate;

    // 当前页数
    private int pageNum;

    // 分页大小
    private int pageSize;

    // 票据号码
    private String noteNo;

    // 当前持票人名称
    private String holderName;

    // 当前持票人账号
    private String holderAccNo;

    /**
     * This field and the ones below it are kept as strings and passed through unchanged, so any
     * format rule belongs to whoever sets or reads them.
     */
    private String keepFlag;

    private String accType;

    private String tranType;

    private String noteStatus;

    /**
     * The rate and the amount are strings, not numbers, so no parsing, rounding or scale is
     * applied here, and an empty or malformed value is stored exactly as given.
     */
    private String disRate;

    private String amount;

    /**
     * This is a single due date, separate from the startDueDate/endDueDate range, and nothing here
     * checks that it falls inside that range.
     */
    private LocalDate dueDate;

    private String payRateType;

    private String increaseRate;

    /**
     * Each accessor only reads or writes its field, so null is accepted for every object-typed
     * field and a later set overwrites an earlier one.
     */
    public String getStartNo() {
        return startNo;
    }

    public void setStartNo(String startNo) {
        this.startNo = startNo;
    }

    public String getEndNo() {
        return endNo;
    }

    public void setEndNo(String endNo) {
        this.endNo = endNo;
    }

    public String getSubRange() {
        return subRange;
    }

    public void setSubRange(String subRange) {
        this.subRange = subRange;
    }

    /**
     * subRange and isNewECDS hold flag-like values as strings, not booleans, so their encoding is
     * left to the caller.
     */
    public String getIsNewECDS() {
        return isNewECDS;
    }

    public void setIsNewECDS(String isNewECDS) {
        this.isNewECDS = isNewECDS;
    }

    public String getGrdBag() {
        return grdBag;
    }

    public void setGrdBag(String grdBag) {
        this.grdBag = grdBag;
    }

    public String getDraftType() {
        return draftType;
    }

    public void setDraftType(String draftType) {
        this.draftType = draftType;
    }


    /**
     * Each date range is two independent fields, and nothing checks that a start comes on or
     * before its end, so a reversed range is kept as set.
     */
    public LocalDate getStartIssueDate() {
        return startIssueDate;
    }

    public void setStartIssueDate(LocalDate startIssueDate) {
        this.startIssueDate = startIssueDate;
    }

    public LocalDate getEndIssueDate() {
        return endIssueDate;
    }

    public void setEndIssueDate(LocalDate endIssueDate) {
        this.endIssueDate = endIssueDate;
    }

    public LocalDate getStartDueDate() {
        return startDueDate;
    }

    public void setStartDueDate(LocalDate startDueDate) {
        this.startDueDate = startDueDate;
    }

    public LocalDate getEndDueDate() {
        return endDueDate;
    }

    public void setEndDueDate(LocalDate endDueDate) {
        this.endDueDate = endDueDate;
    }

    /**
     * This is a primitive int, so an unset page number reads as 0 rather than null, and the class
     * does not fix whether counting starts at 0 or 1.
     */
    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    /**
     * This is also 0 when never set, and no lower or upper bound is enforced.
     */
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * A single noteNo can be set alongside the startNo/endNo range, and nothing here decides which
     * of them takes precedence.
     */
    public String getNoteNo() {
        return noteNo;
    }

    public void setNoteNo(String noteNo) {
        this.noteNo = noteNo;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getHolderAccNo() {
        return holderAccNo;
    }

    public void setHolderAccNo(String holderAccNo) {
        this.holderAccNo = holderAccNo;
    }

    public String getKeepFlag() {
        return keepFlag;
    }

    public void setKeepFlag(String keepFlag) {
        this.keepFlag = keepFlag;
    }

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public String getTranType() {
        return tranType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public String getNoteStatus() {
        return noteStatus;
    }

    public void setNoteStatus(String noteStatus) {
        this.noteStatus = noteStatus;
    }

    public String getDisRate() {
        return disRate;
    }

    public void setDisRate(String disRate) {
        this.disRate = disRate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }


    public LocalDate getDueDate() {
        return dueDate;
    }

    public void setDueDate(LocalDate dueDate) {
        this.dueDate = dueDate;
    }

    public String getPayRateType() {
        return payRateType;
    }

    public void setPayRateType(String payRateType) {
        this.payRateType = payRateType;
    }

    public String getIncreaseRate() {
        return increaseRate;
    }

    public void setIncreaseRate(String increaseRate) {
        this.increaseRate = increaseRate;
    }
}
