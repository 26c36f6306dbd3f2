/*
 * Wraps one page of notedetail Detail records together with an int count and a text flag; fields
 * stay null or zero until set.
 */
package kd.ebg.note.common.entity.biz.notedetail;

import java.io.Serializable;
import java.util.List;

/**
 * 票据明细查询结果：本页明细、本页笔数与是否质押保证金标志。
 */
public class DetailResponseBody implements Serializable {
    /**
     * A primitive int, so an unset count reads 0, and it is not derived from details.size().
     */
    private int totalCount;
    private List<Detail> details;
    private String keepFlag;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<Detail> getDetails() {
        return details;
    }

    public void setDetails(List<Detail> details) {
        this.details = details;
    }

    public String getKeepFlag() {
        return keepFlag;
    }

    public void setKeepFlag(String keepFlag) {
        this.keepFlag = keepFlag;
    }
}
