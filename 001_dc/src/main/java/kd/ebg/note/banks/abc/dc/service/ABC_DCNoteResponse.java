/*
 * Carries a bank note reply on top of the common BankResponse: the bill number, the bank's raw
 * note status text, and three outcome flags. The flags are set independently, and no setter clears
 * another.
 */
package kd.ebg.note.banks.abc.dc.service;

import kd.ebg.egf.common.framework.bank.info.BankResponse;

public class ABC_DCNoteResponse extends BankResponse {
    private static final long serialVersionUID = 1879747874L;
    private String billNo;

    /**
     * All three outcome flags start false, so a reply that nobody classified reads as neither
     * success, failure nor submitted.
     */
    private boolean isSuccess = false;
    private boolean isFailed = false;
    private boolean isSubmit = false;
    private String noteStatus;


    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSucc) {
        isSuccess = isSucc;
    }

    public boolean isFailed() {
        return isFailed;
    }

    public void setFailed(boolean isFail) {
        isFailed = isFail;
    }

    public String getNoteStatus() {
        return noteStatus;
    }

    public void setNoteStatus(String status) {
        noteStatus = status;
    }

    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }
}
