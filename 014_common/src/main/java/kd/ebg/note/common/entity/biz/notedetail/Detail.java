/*
 * Holds one note's face data as a serializable bean of fifty-three fields, each with a getter and
 * a setter that read or store the field directly. Fifty-two fields are String and one,
 * noteSidesInfo, is a list of NoteSidesInfo records, so amounts, rates, dates and flags arrive
 * here unparsed and any conversion belongs to the code that reads them. A page of these objects
 * sits in the notedetail DetailResponseBody. Nothing is validated or defaulted, so each field
 * reads null until it is set.
 */
package kd.ebg.note.common.entity.biz.notedetail;

import java.io.Serializable;
import java.util.List;

/**
 * 一张票据的票面信息(银行返回)，noteSidesInfo 为其背面(流转)信息。所有值保持银行给出的文本。
 */
public class Detail implements Serializable {
    /**
     * The four applicant fields (account name, account number, bank Cnaps value and bank name) are
     * independent texts; none is looked up or filled from another, so each must be set on its own.
     */
    private String applicantAcName;
    private String applicantAcNo;
    private String applicantBankCnaps;
    private String applicantBankName;
    private String applicationDate;
    /**
     * bankRefKey and bankRefDate are two unrelated texts as far as this class goes; nothing keeps
     * a key and its date together.
     */
    private String bankRefKey;
    /**
     * contractNo and contractNumber are two separate fields with their own accessors; setting one
     * leaves the other unchanged, so a reader must use the one the writer filled.
     */
    private String contractNo;
    /**
     * draftType is text, so tests on it are string comparisons and null is possible; the same
     * holds for clearType, settleWay, businessCode and preTypeFlag.
     */
    private String draftType;
    /**
     * Drawer data is split across drawerAccNo, drawerAccName, drawerBankName and drawerCnapsCode,
     * which are declared apart from each other; all four are independent texts.
     */
    private String drawerAccNo;
    private String drawerBankName;
    /**
     * startNo, endNo and subRange are kept as separate texts; this class does not check their
     * order or that subRange agrees with the other two.
     */
    private String endNo;
    /**
     * noteNo is plain text with no length or format check, so leading zeros and spaces stay
     * exactly as set.
     */
    private String noteNo;
    /**
     * The list is held by reference: the getter returns it and the setter keeps the caller's list,
     * so later changes to that list show through this object; it reads null until set, not empty.
     */
    private List<NoteSidesInfo> noteSidesInfo;
    /**
     * Payee data is spread over payeeAccNo, payeeAccName, payeeBankName and payeeCnapsCode; no
     * field is derived from another.
     */
    private String payeeAccNo;
    private String startNo;
    private String subRange;
    private String acceptorAccName;
    /**
     * The acceptor group has account name and number, bank name and Cnaps code, each set
     * separately, like the drawer and payee groups.
     */
    private String acceptorAccNo;
    private String acceptorBankName;
    private String acceptorCnapsCode;
    /**
     * amount is text, so no scale or rounding applies: a value such as 1000.5 stays that exact
     * string and must be parsed, for example with new BigDecimal(amount), before any arithmetic,
     * unlike NotePayableDetail, where amount is already a BigDecimal.
     */
    private String amount;
    private String bankRefDate;
    private String businessCode;
    /**
     * cirStatus and noteStatus are two separate status texts; updating one never changes the
     * other.
     */
    private String cirStatus;
    private String clearType;
    private String contractNumber;
    private String currency;
    /**
     * disCountRate is text, not a number, so its digits and form stay as supplied and nothing here
     * converts or rounds it.
     */
    private String disCountRate;
    private String disposeORG;
    private String drawerAccName;
    private String drawerCnapsCode;
    /**
     * dueDate, issueDate, applicationDate and bankRefDate are all text, so comparing or sorting
     * them needs parsing first; plain string order matches date order only when every value has
     * one fixed-width form such as yyyyMMdd.
     */
    private String dueDate;
    private String explain;
    private String grdBag;
    /**
     * The holder group has account number, bank name and Cnaps code but no account name;
     * preHolderName is a separate text and is not filled from these.
     */
    private String holderAccNo;
    private String holderBankName;
    private String holderCnapsCode;
    /**
     * invoiceNumer is the field and accessor name as written, so callers and any mapping by name
     * must use that exact spelling.
     */
    private String invoiceNumer;
    /**
     * isNewECDS and isNoteSidesError are text flags, not booleans, so an unset one reads null and
     * a check must compare strings instead of testing true or false.
     */
    private String isNewECDS;
    private String isNoteSidesError;
    private String issueDate;
    private String noteStatus;
    private String payeeAccName;
    private String payeeBankName;
    private String payeeCnapsCode;
    private String preHolderName;
    private String preTypeFlag;
    private String remark;
    /**
     * reserved1, reserved2 and reserved3 are free texts that nothing in this class reads or sets
     * on its own.
     */
    private String reserved1;
    private String reserved2;
    private String reserved3;
    private String settleWay;
    /**
     * transferFlag on the face data is separate from the transferFlag of each NoteSidesInfo
     * record; neither is copied into the other here.
     */
    private String transferFlag;

    public String getApplicantAcName() {
        return applicantAcName;
    }

    public void setApplicantAcName(String applicantAcName) {
        this.applicantAcName = applicantAcName;
    }

    public String getApplicantAcNo() {
        return applicantAcNo;
    }

    public void setApplicantAcNo(String applicantAcNo) {
        this.applicantAcNo = applicantAcNo;
    }

    public String getApplicantBankCnaps() {
        return applicantBankCnaps;
    }

    public void setApplicantBankCnaps(String applicantBankCnaps) {
        this.applicantBankCnaps = applicantBankCnaps;
    }

    public String getApplicantBankName() {
        return applicantBankName;
    }

    public void setApplicantBankName(String applicantBankName) {
        this.applicantBankName = applicantBankName;
    }

    public String getApplicationDate() {
        return applicationDate;
    }

    public void setApplicationDate(String applicationDate) {
        this.applicationDate = applicationDate;
    }

    public String getBankRefKey() {
        return bankRefKey;
    }

    public void setBankRefKey(String bankRefKey) {
        this.bankRefKey = bankRefKey;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getDraftType() {
        return draftType;
    }

    public void setDraftType(String draftType) {
        this.draftType = draftType;
    }

    public String getDrawerAccNo() {
        return drawerAccNo;
    }

    public void setDrawerAccNo(String drawerAccNo) {
        this.drawerAccNo = drawerAccNo;
    }

    public String getDrawerBankName() {
        return drawerBankName;
    }

    public void setDrawerBankName(String drawerBankName) {
        this.drawerBankName = drawerBankName;
    }

    public String getEndNo() {
        return endNo;
    }

    public void setEndNo(String endNo) {
        this.endNo = endNo;
    }

    public String getNoteNo() {
        return noteNo;
    }

    public void setNoteNo(String noteNo) {
        this.noteNo = noteNo;
    }

    public List<NoteSidesInfo> getNoteSidesInfo() {
        return noteSidesInfo;
    }

    /**
     * Keeps the given reference with null allowed, so storing an empty list and storing null read
     * back differently.
     */
    public void setNoteSidesInfo(List<NoteSidesInfo> noteSidesInfo) {
        this.noteSidesInfo = noteSidesInfo;
    }

    public String getPayeeAccNo() {
        return payeeAccNo;
    }

    public void setPayeeAccNo(String payeeAccNo) {
        this.payeeAccNo = payeeAccNo;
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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBankRefDate() {
        return bankRefDate;
    }

    public void setBankRefDate(String bankRefDate) {
        this.bankRefDate = bankRefDate;
    }

    public String getBusinessCode() {
        return businessCode;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public String getCirStatus() {
        return cirStatus;
    }

    public void setCirStatus(String cirStatus) {
        this.cirStatus = cirStatus;
    }

    public String getClearType() {
        return clearType;
    }

    public void setClearType(String clearType) {
        this.clearType = clearType;
    }

    public String getContractNumber() {
        return contractNumber;
    }

    public void setContractNumber(String contractNumber) {
        this.contractNumber = contractNumber;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDisCountRate() {
        return disCountRate;
    }

    public void setDisCountRate(String disCountRate) {
        this.disCountRate = disCountRate;
    }

    public String getDisposeORG() {
        return disposeORG;
    }

    public void setDisposeORG(String disposeORG) {
        this.disposeORG = disposeORG;
    }

    public String getDrawerAccName() {
        return drawerAccName;
    }

    public void setDrawerAccName(String drawerAccName) {
        this.drawerAccName = drawerAccName;
    }

    public String getDrawerCnapsCode() {
        return drawerCnapsCode;
    }

    public void setDrawerCnapsCode(String drawerCnapsCode) {
        this.drawerCnapsCode = drawerCnapsCode;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getGrdBag() {
        return grdBag;
    }

    public void setGrdBag(String grdBag) {
        this.grdBag = grdBag;
    }

    public String getHolderAccNo() {
        return holderAccNo;
    }

    public void setHolderAccNo(String holderAccNo) {
        this.holderAccNo = holderAccNo;
    }

    public String getHolderBankName() {
        return holderBankName;
    }

    public void setHolderBankName(String holderBankName) {
        this.holderBankName = holderBankName;
    }

    public String getHolderCnapsCode() {
        return holderCnapsCode;
    }

    public void setHolderCnapsCode(String holderCnapsCode) {
        this.holderCnapsCode = holderCnapsCode;
    }

    public String getInvoiceNumer() {
        return invoiceNumer;
    }

    public void setInvoiceNumer(String invoiceNumer) {
        this.invoiceNumer = invoiceNumer;
    }

    public String getIsNewECDS() {
        return isNewECDS;
    }

    public void setIsNewECDS(String isNewECDS) {
        this.isNewECDS = isNewECDS;
    }

    public String getIsNoteSidesError() {
        return isNoteSidesError;
    }

    public void setIsNoteSidesError(String isNoteSidesError) {
        this.isNoteSidesError = isNoteSidesError;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getNoteStatus() {
        return noteStatus;
    }

    public void setNoteStatus(String noteStatus) {
        this.noteStatus = noteStatus;
    }

    public String getPayeeAccName() {
        return payeeAccName;
    }

    public void setPayeeAccName(String payeeAccName) {
        this.payeeAccName = payeeAccName;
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

    public String getPreHolderName() {
        return preHolderName;
    }

    public void setPreHolderName(String preHolderName) {
        this.preHolderName = preHolderName;
    }

    public String getPreTypeFlag() {
        return preTypeFlag;
    }

    public void setPreTypeFlag(String preTypeFlag) {
        this.preTypeFlag = preTypeFlag;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getSettleWay() {
        return settleWay;
    }

    public void setSettleWay(String settleWay) {
        this.settleWay = settleWay;
    }

    public String getTransferFlag() {
        return transferFlag;
    }

    public void setTransferFlag(String transferFlag) {
        this.transferFlag = transferFlag;
    }
}
