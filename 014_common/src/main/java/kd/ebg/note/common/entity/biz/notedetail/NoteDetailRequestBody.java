/*
 * Holds the filter values of one note detail query: note number and range bounds, issue and due
 * date windows, type and flag texts, and a page number. Every field is a String except pageNum, so
 * this bean performs no parsing or range checks and passes values on exactly as set.
 */
package kd.ebg.note.common.entity.biz.notedetail;

import java.io.Serializable;

/**
 * 票据明细查询条件。日期条件为 yyyyMMdd 文本，子票区间以逗号分隔。
 */
public class NoteDetailRequestBody implements Serializable {
    private String draftType;
    /**
     * Date bounds come in start and end pairs (startIssueDate with endIssueDate, startDueDate with
     * endDueDate); nothing here checks that both are present or that start does not come after
     * end.
     */
    private String endDueDate;
    private String endIssueDate;
    private String endNo;
    private String grdBag;
    private String isNewECDS;
    private String noteNo;
    /**
     * A primitive int, so an unset page reads 0; this class sets no first-page value and no upper
     * bound.
     */
    private int pageNum;
    private String startDueDate;
    private String startIssueDate;
    /**
     * startNo, endNo and subRange are separate texts; nothing keeps subRange in step with the
     * start and end values.
     */
    private String startNo;
    private String subRange;
    private String tranType;

    public String getDraftType() {
        return draftType;
    }

    public void setDraftType(String draftType) {
        this.draftType = draftType;
    }

    public String getEndDueDate() {
        return endDueDate;
    }

    public void setEndDueDate(String endDueDate) {
        this.endDueDate = endDueDate;
    }

    public String getEndIssueDate() {
        return endIssueDate;
    }

    public void setEndIssueDate(String endIssueDate) {
        this.endIssueDate = endIssueDate;
    }

    public String getEndNo() {
        return endNo;
    }

    public void setEndNo(String endNo) {
        this.endNo = endNo;
    }

    public String getGrdBag() {
        return grdBag;
    }

    public void setGrdBag(String grdBag) {
        this.grdBag = grdBag;
    }

    public String getIsNewECDS() {
        return isNewECDS;
    }

    public void setIsNewECDS(String isNewECDS) {
        this.isNewECDS = isNewECDS;
    }

    public String getNoteNo() {
        return noteNo;
    }

    public void setNoteNo(String noteNo) {
        this.noteNo = noteNo;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public String getStartDueDate() {
        return startDueDate;
    }

    public void setStartDueDate(String startDueDate) {
        this.startDueDate = startDueDate;
    }

    public String getStartIssueDate() {
        return startIssueDate;
    }

    public void setStartIssueDate(String startIssueDate) {
        this.startIssueDate = startIssueDate;
    }

    public String getStartNo() {
        return startNo;
    }

    public void setStartNo(String startNo) {
        this.startNo = startNo;
    }

    public String getSubRange() {
        return subRange;
    }

    public void setSubRange(String subRange) {
        this.subRange = subRange;
    }

    public String getTranType() {
        return tranType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }
}
