/*
 * Describes one record from a note's back side as a serializable bean of nineteen String fields
 * with a getter and setter each. Detail keeps a list of these. Each record carries its own account
 * fields plus separate initiator and opponent groups, and no field is parsed, so signDate and
 * amount stay plain text for the reader to convert.
 */
package kd.ebg.note.common.entity.biz.notedetail;

import java.io.Serializable;

/**
 * 票据背面信息中的一条流转记录(出票、背书、质押等)。
 */
public class NoteSidesInfo implements Serializable {
    /**
     * accountNo and acountBankCnaps describe the record's own account, apart from the initiator
     * and opponent groups; the accessors keep the acountBankCnaps spelling, so callers must use it
     * as written.
     */
    private String accountNo;
    /**
     * signDate is text, so its form is whatever the source supplied and ordering records by date
     * needs parsing first.
     */
    private String signDate;
    private String subType;
    private String acountBankCnaps;
    /**
     * amount is text per record and is neither summed nor checked against the amount on Detail.
     */
    private String amount;
    private String businessCode;
    private String defaultFPCode;
    /**
     * The initiator group holds account number, bank Cnaps value, name and ORG text, each set on
     * its own.
     */
    private String initiatorAcNo;
    private String initiatorBankCnaps;
    private String initiatorName;
    private String initiatorORG;
    /**
     * The opponent group has an account number, a name and two org texts, opponentLORG and
     * opponentORG, but no bank Cnaps field, unlike the initiator group.
     */
    private String opponentAcNo;
    private String opponentLORG;
    private String opponentName;
    private String opponentORG;
    private String remark;
    /**
     * replyCode and resv1 are stored as given; nothing in this class reads or interprets them.
     */
    private String replyCode;
    private String resv1;
    /**
     * This transferFlag belongs to the single record and is separate from the transferFlag on
     * Detail; neither is copied into the other here.
     */
    private String transferFlag;

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getSignDate() {
        return signDate;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getAcountBankCnaps() {
        return acountBankCnaps;
    }

    public void setAcountBankCnaps(String acountBankCnaps) {
        this.acountBankCnaps = acountBankCnaps;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBusinessCode() {
        return businessCode;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public String getDefaultFPCode() {
        return defaultFPCode;
    }

    public void setDefaultFPCode(String defaultFPCode) {
        this.defaultFPCode = defaultFPCode;
    }

    public String getInitiatorAcNo() {
        return initiatorAcNo;
    }

    public void setInitiatorAcNo(String initiatorAcNo) {
        this.initiatorAcNo = initiatorAcNo;
    }

    public String getInitiatorBankCnaps() {
        return initiatorBankCnaps;
    }

    public void setInitiatorBankCnaps(String initiatorBankCnaps) {
        this.initiatorBankCnaps = initiatorBankCnaps;
    }

    public String getInitiatorName() {
        return initiatorName;
    }

    public void setInitiatorName(String initiatorName) {
        this.initiatorName = initiatorName;
    }

    public String getInitiatorORG() {
        return initiatorORG;
    }

    public void setInitiatorORG(String initiatorORG) {
        this.initiatorORG = initiatorORG;
    }

    public String getOpponentAcNo() {
        return opponentAcNo;
    }

    public void setOpponentAcNo(String opponentAcNo) {
        this.opponentAcNo = opponentAcNo;
    }

    public String getOpponentLORG() {
        return opponentLORG;
    }

    public void setOpponentLORG(String opponentLORG) {
        this.opponentLORG = opponentLORG;
    }

    public String getOpponentName() {
        return opponentName;
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    public String getOpponentORG() {
        return opponentORG;
    }

    public void setOpponentORG(String opponentORG) {
        this.opponentORG = opponentORG;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReplyCode() {
        return replyCode;
    }

    public void setReplyCode(String replyCode) {
        this.replyCode = replyCode;
    }

    public String getResv1() {
        return resv1;
    }

    public void setResv1(String resv1) {
        this.resv1 = resv1;
    }

    public String getTransferFlag() {
        return transferFlag;
    }

    public void setTransferFlag(String transferFlag) {
        this.transferFlag = transferFlag;
    }
}
