package kd.ebg.note.business.noteDetail.bank;

import java.util.List;

import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;

/**
 * Bank-side note detail response: one page of details and the flag telling whether it was the
 * last page ("1") or more follow ("0").
 */
public class EBBankDetailResponse extends EBBankResponse {
    private List<Detail> details;
    /**
     * The constructor does not set this; it stays null until the bank plugin calls setKeepFlag.
     */
    private String keepFlag;

    public EBBankDetailResponse(List<Detail> details) {
        this.details = details;
    }

    public List<Detail> getDetails() {
        return details;
    }

    public String getKeepFlag() {
        return keepFlag;
    }

    public void setKeepFlag(String keepFlag) {
        this.keepFlag = keepFlag;
    }
}
