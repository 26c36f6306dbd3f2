/*
 * Holds one receivable note line as a mutable bean. Every field starts null; each setter stores
 * its argument as given and each getter returns it, with no checks, conversion or copying. Values
 * come in three Java types: draftAmount alone is a BigDecimal, and dueDate, issueDate,
 * redemptionSDate, redemptionEDate and drawerCreditRatingsDueDate are LocalDate. Every other field
 * is a String. Bean property names follow the accessor names, so name-based copying or mapping has
 * to match the exact spelling and casing of each field.
 */
package kd.ebg.note.common.entity.biz.notereceivable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * 一笔应收票据明细。与 NoteReceivableInfo 同名的字段由 FieldUtils.fieldsCopy 按名复制，
 * bookingDate 为 yyyyMMdd 文本(由转换代码解析)，其余日期与 NoteReceivableInfo 同为 LocalDate。
 */
public class NoteReceivableDetail implements Serializable {
    /**
     * The acceptor is described by these five Strings plus acceptorAccCity further down. They are
     * set one at a time, so any of them may be null while the rest are filled. Nothing here
     * requires the account number and acceptorCnapsCode to appear together.
     */
    private String acceptorAccName;
    private String acceptorAccNo;
    private String acceptorBankAddr;
    private String acceptorBankName;
    private String acceptorCnapsCode;
    /**
     * bankRefKey and bankRefDate are kept as raw Strings; neither is parsed or trimmed here. An
     * empty string and null therefore stay distinct, and a value with stray spaces is returned
     * unchanged.
     */
    private String bankRefKey;
    /**
     * Unlike issueDate and dueDate, this field stays text, so setBookingDate accepts any string. A
     * value in the wrong form is noticed only where the converting code parses it, not when it is
     * stored.
     */
    private String bookingDate;
    private String cirStatus;
    private String desc;
    private String detailBizNo;
    /**
     * Spelled with a capital ID, as is ebSeqID, while the batch body uses batchSeqId.
     * getDetailSeqID and setDetailSeqID carry the same casing, so a name-based copy finds this
     * property only under detailSeqID.
     */
    private String detailSeqID;
    /**
     * disCountRate, interest, oppAmount, disCountAmount and increaseRate are all Strings, so
     * adding or comparing them needs a parse first. A value such as 3.50 keeps its trailing zero
     * exactly as written. The capital C in disCountRate and disCountAmount differs from the
     * lowercase discountAccName, discountAccNo and discountType, and each spelling is its own
     * property name.
     */
    private String disCountRate;
    private String discountAccName;
    private String discountAccNo;
    private String discountType;
    /**
     * The only numeric field, and null here means no amount was set, not zero. BigDecimal.equals
     * also compares scale, so 100.0 and 100.00 are unequal under equals, while compareTo returns 0
     * for them. Use compareTo when matching amounts.
     */
    private BigDecimal draftAmount;
    private String drawerAccName;
    private String endNo;
    private String grdBag;
    private String interest;
    private String operationCode;
    /**
     * The counterparty block runs from oppAccName to oppCnapsCode, and each field is an
     * independent String. oppAmount among them is text rather than a number, so it cannot be
     * compared with draftAmount without conversion.
     */
    private String oppAccName;
    private String oppAccNo;
    private String oppAmount;
    private String oppBankName;
    private String oppCity;
    private String oppCnapsCode;
    private String payeeAccName;
    private String payeeBankAddr;
    private String payeeBankName;
    private String registerAcno;
    private String registerBankName;
    private String registerName;
    /**
     * reserved1, reserved2, reserved4 and reserveds are four distinct properties, with no
     * reserved3 between them. A value placed in one is never mirrored into another, so name-based
     * copying moves each one only to a field spelled the same way.
     */
    private String reserved1;
    private String reserved2;
    private String reserved4;
    private String reserveds;
    private String rspSerialNo;
    private String startNo;
    private String subRange;
    /**
     * ebStatus here is a String, not the EbStatus enum, so it holds whatever text is assigned.
     * When it is filled from EbStatus.getName(), the stored values are BANK_PROCESSING,
     * BANK_SUCCESS, BANK_FAIL or BANK_UNKNOWN. Reading it back means comparing against those
     * names, not against the enum constants.
     */
    private String ebSeqID;
    private String bankMsg;
    private String ebStatus;
    private String ebStatusMsg;
    private String billNo;
    private String draftType;
    /**
     * dueDate and issueDate are LocalDate values with no time or zone. Either may be null, and
     * nothing here checks that issueDate comes before dueDate.
     */
    private LocalDate dueDate;
    private LocalDate issueDate;
    /**
     * transferFlag, autoAccept, isNewECDS and keepFlag are Strings rather than booleans, so any
     * text can be stored. A null means the flag was never set, and callers must not read it as
     * false.
     */
    private String transferFlag;
    private String contractNo;
    /**
     * noteStatus, bankStatus, cirStatus and ebStatus are separate String fields, and setting one
     * leaves the others unchanged.
     */
    private String noteStatus;
    private String bankStatus;
    private String autoAccept;
    private String bankRefDate;
    /**
     * Because this field is a String and not a boolean, its getter is getIsNewECDS rather than
     * isNewECDS, and bean tools see the property as isNewECDS.
     */
    private String isNewECDS;
    private String otherInfo;
    private String disCountAmount;
    private String rateType;
    /**
     * The redemption start and end are separate LocalDate values. Nothing here requires both to be
     * set or the start to fall on or before the end.
     */
    private LocalDate redemptionSDate;
    private LocalDate redemptionEDate;
    private String increaseRate;
    private String settleWay;
    private String payeeProvince;
    private String acceptorAccCity;
    /**
     * Of the three drawer credit rating fields, only drawerCreditRatingsDueDate is a LocalDate;
     * the rating and its agency are Strings. Each of the three is set on its own.
     */
    private String drawerCreditRatings;
    private String drawerCreditRatingsAgency;
    private LocalDate drawerCreditRatingsDueDate;
    private String keepFlag;

    public String getAcceptorAccName() {
        return acceptorAccName;
    }

    public void setAcceptorAccName(String acceptorAccName) {
        this.acceptorAccName = acceptorAccName;
    }

    public String getAcceptorAccNo() {
        return acceptorAccNo;
    }

    public void setAcceptorAccNo(String acceptorAccNo) {
        this.acceptorAccNo = acceptorAccNo;
    }

    public String getAcceptorBankAddr() {
        return acceptorBankAddr;
    }

    public void setAcceptorBankAddr(String acceptorBankAddr) {
        this.acceptorBankAddr = acceptorBankAddr;
    }

    public String getAcceptorBankName() {
        return acceptorBankName;
    }

    public void setAcceptorBankName(String acceptorBankName) {
        this.acceptorBankName = acceptorBankName;
    }

    public String getAcceptorCnapsCode() {
        return acceptorCnapsCode;
    }

    public void setAcceptorCnapsCode(String acceptorCnapsCode) {
        this.acceptorCnapsCode = acceptorCnapsCode;
    }

    public String getBankRefKey() {
        return bankRefKey;
    }

    public void setBankRefKey(String bankRefKey) {
        this.bankRefKey = bankRefKey;
    }

    public String getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getCirStatus() {
        return cirStatus;
    }

    public void setCirStatus(String cirStatus) {
        this.cirStatus = cirStatus;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDetailBizNo() {
        return detailBizNo;
    }

    public void setDetailBizNo(String detailBizNo) {
        this.detailBizNo = detailBizNo;
    }

    public String getDetailSeqID() {
        return detailSeqID;
    }

    public void setDetailSeqID(String detailSeqID) {
        this.detailSeqID = detailSeqID;
    }

    public String getDisCountRate() {
        return disCountRate;
    }

    public void setDisCountRate(String disCountRate) {
        this.disCountRate = disCountRate;
    }

    public String getDiscountAccName() {
        return discountAccName;
    }

    public void setDiscountAccName(String discountAccName) {
        this.discountAccName = discountAccName;
    }

    public String getDiscountAccNo() {
        return discountAccNo;
    }

    public void setDiscountAccNo(String discountAccNo) {
        this.discountAccNo = discountAccNo;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public BigDecimal getDraftAmount() {
        return draftAmount;
    }

    /**
     * Stores the reference passed in, null included. No scale, rounding or sign rule is applied,
     * so a negative amount or one with many decimal places is kept as given.
     */
    public void setDraftAmount(BigDecimal draftAmount) {
        this.draftAmount = draftAmount;
    }

    public String getDrawerAccName() {
        return drawerAccName;
    }

    public void setDrawerAccName(String drawerAccName) {
        this.drawerAccName = drawerAccName;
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

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getOperationCode() {
        return operationCode;
    }

    public void setOperationCode(String operationCode) {
        this.operationCode = operationCode;
    }

    public String getOppAccName() {
        return oppAccName;
    }

    public void setOppAccName(String oppAccName) {
        this.oppAccName = oppAccName;
    }

    public String getOppAccNo() {
        return oppAccNo;
    }

    public void setOppAccNo(String oppAccNo) {
        this.oppAccNo = oppAccNo;
    }

    public String getOppAmount() {
        return oppAmount;
    }

    public void setOppAmount(String oppAmount) {
        this.oppAmount = oppAmount;
    }

    public String getOppBankName() {
        return oppBankName;
    }

    public void setOppBankName(String oppBankName) {
        this.oppBankName = oppBankName;
    }

    public String getOppCity() {
        return oppCity;
    }

    public void setOppCity(String oppCity) {
        this.oppCity = oppCity;
    }

    public String getOppCnapsCode() {
        return oppCnapsCode;
    }

    public void setOppCnapsCode(String oppCnapsCode) {
        this.oppCnapsCode = oppCnapsCode;
    }

    public String getPayeeAccName() {
        return payeeAccName;
    }

    public void setPayeeAccName(String payeeAccName) {
        this.payeeAccName = payeeAccName;
    }

    public String getPayeeBankAddr() {
        return payeeBankAddr;
    }

    public void setPayeeBankAddr(String payeeBankAddr) {
        this.payeeBankAddr = payeeBankAddr;
    }

    public String getPayeeBankName() {
        return payeeBankName;
    }

    public void setPayeeBankName(String payeeBankName) {
        this.payeeBankName = payeeBankName;
    }

    public String getRegisterAcno() {
        return registerAcno;
    }

    public void setRegisterAcno(String registerAcno) {
        this.registerAcno = registerAcno;
    }

    public String getRegisterBankName() {
        return registerBankName;
    }

    public void setRegisterBankName(String registerBankName) {
        this.registerBankName = registerBankName;
    }

    public String getRegisterName() {
        return registerName;
    }

    public void setRegisterName(String registerName) {
        this.registerName = registerName;
    }

    public String getReserved1() {
        return reserved1;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }

    public String getReserved2() {
        return reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    public String getReserved4() {
        return reserved4;
    }

    public void setReserved4(String reserved4) {
        this.reserved4 = reserved4;
    }

    public String getReserveds() {
        return reserveds;
    }

    public void setReserveds(String reserveds) {
        this.reserveds = reserveds;
    }

    public String getRspSerialNo() {
        return rspSerialNo;
    }

    public void setRspSerialNo(String rspSerialNo) {
        this.rspSerialNo = rspSerialNo;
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

    public String getEbSeqID() {
        return ebSeqID;
    }

    public void setEbSeqID(String ebSeqID) {
        this.ebSeqID = ebSeqID;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public String getEbStatus() {
        return ebStatus;
    }

    public void setEbStatus(String ebStatus) {
        this.ebStatus = ebStatus;
    }

    public String getEbStatusMsg() {
        return ebStatusMsg;
    }

    public void setEbStatusMsg(String ebStatusMsg) {
        this.ebStatusMsg = ebStatusMsg;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getDraftType() {
        return draftType;
    }

    public void setDraftType(String draftType) {
        this.draftType = draftType;
    }

    public LocalDate getDueDate() {
        return dueDate;
    }

    public void setDueDate(LocalDate dueDate) {
        this.dueDate = dueDate;
    }

    public LocalDate getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(LocalDate issueDate) {
        this.issueDate = issueDate;
    }

    public String getTransferFlag() {
        return transferFlag;
    }

    public void setTransferFlag(String transferFlag) {
        this.transferFlag = transferFlag;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getNoteStatus() {
        return noteStatus;
    }

    public void setNoteStatus(String noteStatus) {
        this.noteStatus = noteStatus;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    public String getAutoAccept() {
        return autoAccept;
    }

    public void setAutoAccept(String autoAccept) {
        this.autoAccept = autoAccept;
    }

    public String getBankRefDate() {
        return bankRefDate;
    }

    public void setBankRefDate(String bankRefDate) {
        this.bankRefDate = bankRefDate;
    }

    public String getIsNewECDS() {
        return isNewECDS;
    }

    public void setIsNewECDS(String isNewECDS) {
        this.isNewECDS = isNewECDS;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public String getDisCountAmount() {
        return disCountAmount;
    }

    public void setDisCountAmount(String disCountAmount) {
        this.disCountAmount = disCountAmount;
    }

    public String getRateType() {
        return rateType;
    }

    public void setRateType(String rateType) {
        this.rateType = rateType;
    }

    public LocalDate getRedemptionSDate() {
        return redemptionSDate;
    }

    public void setRedemptionSDate(LocalDate redemptionSDate) {
        this.redemptionSDate = redemptionSDate;
    }

    public LocalDate getRedemptionEDate() {
        return redemptionEDate;
    }

    public void setRedemptionEDate(LocalDate redemptionEDate) {
        this.redemptionEDate = redemptionEDate;
    }

    public String getIncreaseRate() {
        return increaseRate;
    }

    public void setIncreaseRate(String increaseRate) {
        this.increaseRate = increaseRate;
    }

    public String getSettleWay() {
        return settleWay;
    }

    public void setSettleWay(String settleWay) {
        this.settleWay = settleWay;
    }

    public String getPayeeProvince() {
        return payeeProvince;
    }

    public void setPayeeProvince(String payeeProvince) {
        this.payeeProvince = payeeProvince;
    }

    public String getAcceptorAccCity() {
        return acceptorAccCity;
    }

    public void setAcceptorAccCity(String acceptorAccCity) {
        this.acceptorAccCity = acceptorAccCity;
    }

    public String getDrawerCreditRatings() {
        return drawerCreditRatings;
    }

    public void setDrawerCreditRatings(String drawerCreditRatings) {
        this.drawerCreditRatings = drawerCreditRatings;
    }

    public String getDrawerCreditRatingsAgency() {
        return drawerCreditRatingsAgency;
    }

    public void setDrawerCreditRatingsAgency(String drawerCreditRatingsAgency) {
        this.drawerCreditRatingsAgency = drawerCreditRatingsAgency;
    }

    public LocalDate getDrawerCreditRatingsDueDate() {
        return drawerCreditRatingsDueDate;
    }

    public void setDrawerCreditRatingsDueDate(LocalDate drawerCreditRatingsDueDate) {
        this.drawerCreditRatingsDueDate = drawerCreditRatingsDueDate;
    }

    public String getKeepFlag() {
        return keepFlag;
    }

    public void setKeepFlag(String keepFlag) {
        this.keepFlag = keepFlag;
    }
}
