/*
 * Describes one payable note line as a serializable bean of fifty-four fields with a getter and
 * setter each. Fifty are String; amount is a BigDecimal and bookingDate, dueDate and issueDate are
 * LocalDate, so these four are the only typed values and every other field is text.
 * NotePayableBody lists these objects. Nothing is validated, defaulted or derived: a field set to
 * null stays null, and no field is computed from another.
 */
package kd.ebg.note.common.entity.biz.notepayable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * 一笔应付票据明细。与 NotePayableInfo 同名的字段由 FieldUtils.fieldsCopy 双向按名复制，
 * 因此 amount、bookingDate、dueDate、issueDate 与 NotePayableInfo 同类型。
 */
public class NotePayableDetail implements Serializable {
    /**
     * The acceptor location fields for country, province and city sit beside the acceptor account
     * and bank fields; no address is assembled from them here.
     */
    private String acceptorAccCity;
    private String acceptorAccCountry;
    private String acceptorAccName;
    private String acceptorAccNo;
    private String acceptorAccProvince;
    private String acceptorBankAddress;
    /**
     * This class names the value acceptorBankCnaps while Detail calls it acceptorCnapsCode, so
     * code that moves values between the two by field name must map it by hand.
     */
    private String acceptorBankCnaps;
    private String acceptorBankName;
    /**
     * bankRefDate stays text even though dueDate, issueDate and bookingDate are LocalDate, so it
     * is not parsed or compared as a date here.
     */
    private String bankRefDate;
    private String bankRefKey;
    private String cirStatus;
    private String contractNo;
    /**
     * desc, reserved1, reserved2, reserved3 and reserveds are five separate free texts; setting
     * one does not touch the others.
     */
    private String desc;
    /**
     * detailBizNo, detailSeqID, ebSeqID, flowSerialNo, rspSerialNo, bankRefKey and billNo are
     * independent identifiers; none is generated or copied from another by this class.
     */
    private String detailBizNo;
    private String detailSeqID;
    /**
     * drawerCnapsCode and drawerCnapsName, with drawerCreditRatings, are the only drawer fields;
     * there is no drawer account number or name as in Detail.
     */
    private String drawerCnapsCode;
    private String drawerCnapsName;
    /**
     * endNo, startNo and subRange are separate texts; nothing keeps subRange in step with the
     * start and end values.
     */
    private String endNo;
    private String flowSerialNo;
    private String grdBag;
    private String payeeAccName;
    private String payeeBankAddr;
    private String payeeBankName;
    private String payeeCnapsCode;
    private String reserved1;
    private String reserved2;
    private String reserved3;
    private String reserveds;
    private String rspSerialNo;
    private String startNo;
    private String subRange;
    /**
     * tranType is text, so any choice made on it is a string comparison and null is possible.
     */
    private String tranType;
    private String ebSeqID;
    /**
     * bankMsg, ebStatus, ebStatusMsg, bankStatus, noteStatus and cirStatus are six separate texts;
     * setting one never updates another.
     */
    private String bankMsg;
    private String ebStatus;
    private String ebStatusMsg;
    /**
     * Payee data covers account number and name, bank name, address and Cnaps value, plus province
     * and city, and each is set on its own.
     */
    private String payeeAccNo;
    private String payeeProvince;
    private String payeeCity;
    /**
     * A BigDecimal keeps the scale it was given, so new BigDecimal("100.50") and new
     * BigDecimal("100.5") are not equals() to each other although compareTo returns 0; compare
     * amounts with compareTo.
     */
    private BigDecimal amount;
    private String billNo;
    private String draftType;
    private String transferFlag;
    /**
     * keepFlag, autoAccept, autoReceive, transferFlag and isNewECDS are text flags rather than
     * booleans, so an unset one reads null and any test is a string comparison.
     */
    private String keepFlag;
    private String autoAccept;
    private String autoReceive;
    /**
     * LocalDate holds only a calendar day, with no time or zone; nothing here checks that
     * issueDate precedes dueDate or how bookingDate relates to either.
     */
    private LocalDate bookingDate;
    private LocalDate dueDate;
    private LocalDate issueDate;
    private String noteStatus;
    private String bankStatus;
    private String isNewECDS;
    /**
     * otherInfo and drawerCreditRatings are plain texts with no parsing or length limit applied
     * here.
     */
    private String otherInfo;
    private String drawerCreditRatings;

    public String getAcceptorAccCity() {
        return acceptorAccCity;
    }

    public void setAcceptorAccCity(String acceptorAccCity) {
        this.acceptorAccCity = acceptorAccCity;
    }

    public String getAcceptorAccCountry() {
        return acceptorAccCountry;
    }

    public void setAcceptorAccCountry(String acceptorAccCountry) {
        this.acceptorAccCountry = acceptorAccCountry;
    }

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

    public String getAcceptorAccProvince() {
        return acceptorAccProvince;
    }

    public void setAcceptorAccProvince(String acceptorAccProvince) {
        this.acceptorAccProvince = acceptorAccProvince;
    }

    public String getAcceptorBankAddress() {
        return acceptorBankAddress;
    }

    public void setAcceptorBankAddress(String acceptorBankAddress) {
        this.acceptorBankAddress = acceptorBankAddress;
    }

    public String getAcceptorBankCnaps() {
        return acceptorBankCnaps;
    }

    public void setAcceptorBankCnaps(String acceptorBankCnaps) {
        this.acceptorBankCnaps = acceptorBankCnaps;
    }

    public String getAcceptorBankName() {
        return acceptorBankName;
    }

    public void setAcceptorBankName(String acceptorBankName) {
        this.acceptorBankName = acceptorBankName;
    }

    public String getBankRefDate() {
        return bankRefDate;
    }

    public void setBankRefDate(String bankRefDate) {
        this.bankRefDate = bankRefDate;
    }

    public String getBankRefKey() {
        return bankRefKey;
    }

    public void setBankRefKey(String bankRefKey) {
        this.bankRefKey = bankRefKey;
    }

    public String getCirStatus() {
        return cirStatus;
    }

    public void setCirStatus(String cirStatus) {
        this.cirStatus = cirStatus;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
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

    public String getDrawerCnapsCode() {
        return drawerCnapsCode;
    }

    public void setDrawerCnapsCode(String drawerCnapsCode) {
        this.drawerCnapsCode = drawerCnapsCode;
    }

    public String getDrawerCnapsName() {
        return drawerCnapsName;
    }

    public void setDrawerCnapsName(String drawerCnapsName) {
        this.drawerCnapsName = drawerCnapsName;
    }

    public String getEndNo() {
        return endNo;
    }

    public void setEndNo(String endNo) {
        this.endNo = endNo;
    }

    public String getFlowSerialNo() {
        return flowSerialNo;
    }

    public void setFlowSerialNo(String flowSerialNo) {
        this.flowSerialNo = flowSerialNo;
    }

    public String getGrdBag() {
        return grdBag;
    }

    public void setGrdBag(String grdBag) {
        this.grdBag = grdBag;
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

    public String getPayeeCnapsCode() {
        return payeeCnapsCode;
    }

    public void setPayeeCnapsCode(String payeeCnapsCode) {
        this.payeeCnapsCode = payeeCnapsCode;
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

    public String getReserved3() {
        return reserved3;
    }

    public void setReserved3(String reserved3) {
        this.reserved3 = reserved3;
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

    public String getTranType() {
        return tranType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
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

    public String getPayeeAccNo() {
        return payeeAccNo;
    }

    public void setPayeeAccNo(String payeeAccNo) {
        this.payeeAccNo = payeeAccNo;
    }

    public String getPayeeProvince() {
        return payeeProvince;
    }

    public void setPayeeProvince(String payeeProvince) {
        this.payeeProvince = payeeProvince;
    }

    public String getPayeeCity() {
        return payeeCity;
    }

    public void setPayeeCity(String payeeCity) {
        this.payeeCity = payeeCity;
    }

    /**
     * Returns the stored reference, which is safe to share only because BigDecimal is immutable;
     * the result is null if never set.
     */
    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Accepts null and any scale with no rounding, so 100.505 is kept as 100.505.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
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

    public String getTransferFlag() {
        return transferFlag;
    }

    public void setTransferFlag(String transferFlag) {
        this.transferFlag = transferFlag;
    }

    public String getKeepFlag() {
        return keepFlag;
    }

    public void setKeepFlag(String keepFlag) {
        this.keepFlag = keepFlag;
    }

    public String getAutoAccept() {
        return autoAccept;
    }

    public void setAutoAccept(String autoAccept) {
        this.autoAccept = autoAccept;
    }

    public String getAutoReceive() {
        return autoReceive;
    }

    public void setAutoReceive(String autoReceive) {
        this.autoReceive = autoReceive;
    }

    /**
     * Returns the stored LocalDate, which is immutable, so callers cannot alter this field through
     * it; null if never set.
     */
    public LocalDate getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(LocalDate bookingDate) {
        this.bookingDate = bookingDate;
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

    /**
     * Stores the date as given, with no check against dueDate or bookingDate.
     */
    public void setIssueDate(LocalDate issueDate) {
        this.issueDate = issueDate;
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

    public String getDrawerCreditRatings() {
        return drawerCreditRatings;
    }

    public void setDrawerCreditRatings(String drawerCreditRatings) {
        this.drawerCreditRatings = drawerCreditRatings;
    }
}
