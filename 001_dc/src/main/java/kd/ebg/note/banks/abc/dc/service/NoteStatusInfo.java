/*
 * Holds one outcome in five fields: a type string, two flags, and a message and code string,
 * behind plain getters and setters with no logic.
 */
package kd.ebg.note.banks.abc.dc.service;

public class NoteStatusInfo {

    private String bussType;

    /**
     * Both flags start false and nothing links them, so a caller can mark an outcome successful
     * and unknown at once.
     */
    private boolean isSuccess;

    private boolean isUnkonwn;

    private String bankMsg;

    private String bankCode;

    public String getBussType() {
        return bussType;
    }

    public void setBussType(String bussType) {
        this.bussType = bussType;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public boolean isUnkonwn() {
        return isUnkonwn;
    }

    public void setUnkonwn(boolean unkonwn) {
        isUnkonwn = unkonwn;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

}
