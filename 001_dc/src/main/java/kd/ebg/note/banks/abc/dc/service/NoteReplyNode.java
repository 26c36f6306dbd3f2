/*
 * Carries nine string values as a plain mutable bean: each private field is read and replaced only
 * through its own getter and setter, with no validation, conversion or shared state between
 * fields, so the class adds no rules of its own beyond holding what callers put in.
 */
package kd.ebg.note.banks.abc.dc.service;

/**
 * With no declared constructor the class gets the default no-argument one, so every field starts
 * null until its setter is called and readers must be ready for that.
 */
public class NoteReplyNode {
    private String billNo;
    private String bankRefKey;
    private String bcTransCode;
    private String applicantAccNo;
    private String applicantAccName;
    private String applicantBankName;
    private String applicantBankCnaps;
    private String applicantBankAddress;
    private String recvBk;

    public String getBillNo() {
        return billNo;
    }

    /**
     * Setters store the reference exactly as given, including null or empty strings, and a later
     * call simply overwrites the earlier value.
     */
    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBankRefKey() {
        return bankRefKey;
    }

    public void setBankRefKey(String bankRefKey) {
        this.bankRefKey = bankRefKey;
    }

    public String getBcTransCode() {
        return bcTransCode;
    }

    public void setBcTransCode(String bcTransCode) {
        this.bcTransCode = bcTransCode;
    }

    public String getApplicantAccNo() {
        return applicantAccNo;
    }

    public void setApplicantAccNo(String applicantAccNo) {
        this.applicantAccNo = applicantAccNo;
    }

    public String getApplicantAccName() {
        return applicantAccName;
    }

    public void setApplicantAccName(String applicantAccName) {
        this.applicantAccName = applicantAccName;
    }

    public String getApplicantBankName() {
        return applicantBankName;
    }

    public void setApplicantBankName(String applicantBankName) {
        this.applicantBankName = applicantBankName;
    }

    public String getApplicantBankCnaps() {
        return applicantBankCnaps;
    }

    public void setApplicantBankCnaps(String applicantBankCnaps) {
        this.applicantBankCnaps = applicantBankCnaps;
    }

    public String getApplicantBankAddress() {
        return applicantBankAddress;
    }

    public void setApplicantBankAddress(String applicantBankAddress) {
        this.applicantBankAddress = applicantBankAddress;
    }

    public String getRecvBk() {
        return recvBk;
    }

    public void setRecvBk(String recvBk) {
        this.recvBk = recvBk;
    }
}
