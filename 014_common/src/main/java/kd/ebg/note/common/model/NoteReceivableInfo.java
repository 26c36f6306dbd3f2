/*
 * Mutable bean for one receivable note record. Beyond what the payable record holds, it carries
 * discount and redemption terms, a full second set of bak status fields, submit bookkeeping with a
 * count and last request, a give-up flag and two further account groups. Every member is a plain
 * field with a getter and setter that store and return values unchanged, so nothing is validated,
 * defaulted beyond Java's own defaults, or derived. All field types are serializable, and a new
 * field must be too for Java serialization of the object to keep working.
 */
package kd.ebg.note.common.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * 一笔应收票据业务记录，存于实体 note_receivable(字段即 NoteReceivableTransFormer 的列，
 * 列名去掉下划线、忽略大小写即字段名)；version 用于乐观锁。
 * registerAcno、registerNmae、registerBankName、isAcceptSameBank、autoAccept 不入库。
 */
public class NoteReceivableInfo implements Serializable {
    /**
     * status is a boxed Integer that stays null until set; unboxing getStatus() into an int on
     * such a record throws NullPointerException.
     */
    private Integer status;
    /**
     * id is a Long and null on a new object. Compare ids with equals: == compares references, so
     * two separately boxed ids of 127 match through the Long cache, while two of 128 can compare
     * unequal.
     */
    private Long id;
    private String ebgID;
    /**
     * version is a boxed Integer, so a record built by hand has null here, not 0.
     */
    private Integer version;
    // customId/bankVersionId/bankLoginId 与 BankAcnt 的字段同名，FieldUtils.fieldsCopy(bankAcnt, info) 按字段名填入
    private String customId;
    private String bankVersionId;
    private String bankLoginId;
    private String bizType;
    private String subBizType;
    /**
     * implClassName and queryImplClassName are class names held as text only; nothing here loads
     * or checks them.
     */
    private String implClassName;
    private String queryImplClassName;
    private String packageKey;
    /**
     * totalCount and totalAmount are batch figures kept beside amount; neither is computed from
     * the records, so whoever sets one must keep the others in step.
     */
    private Integer totalCount;
    private BigDecimal totalAmount;
    private String batchSeqId;
    private String detailSeqId;
    private String detailBizNo;
    private String insertBatchSeq;
    /**
     * These LocalDateTime fields carry no zone or offset; they compare correctly only when every
     * writer uses the same zone.
     */
    private LocalDateTime insertTime;
    /**
     * requestSeq and requestTime are set independently; changing requestSeq does not stamp
     * requestTime.
     */
    private String requestSeq;
    private LocalDateTime requestTime;
    private LocalDateTime updateTime;
    /**
     * updateBatchSeq and updateOperation are set independently of updateTime; changing either does
     * not stamp updateTime.
     */
    private String updateBatchSeq;
    private String updateOperation;
    private String billNo;
    /**
     * rateType, disCountRate and disCountAmount are strings while loanAmount is a BigDecimal, so
     * arithmetic on the rate or discount amount first needs parsing, for example new
     * BigDecimal("3.25"), which throws NumberFormatException on text such as "" or "N/A".
     */
    private String rateType;
    private String disCountRate;
    private String disCountAmount;
    /**
     * loanAmount is not derived from amount, disCountRate or disCountAmount here; each is set on
     * its own.
     */
    private BigDecimal loanAmount;
    private String otherInfo;
    private String operationCode;
    /**
     * operationName is a separate string from operationCode; setting the code does not fill in the
     * name.
     */
    private String operationName;
    /**
     * amount is a BigDecimal, and equals also checks scale: new BigDecimal("5000").equals(new
     * BigDecimal("5000.00")) is false, while compareTo returns 0, so compare amounts with
     * compareTo.
     */
    private BigDecimal amount;
    private String currency;
    /**
     * draftType, transferFlag and keepFlag are strings, so codes are compared as text and an
     * unexpected code is kept without error.
     */
    private String draftType;
    private String transferFlag;
    private String keepFlag;
    private String contractNo;
    /**
     * These LocalDate fields hold dates without time, and the class checks no ordering among them,
     * such as issueDate before dueDate.
     */
    private LocalDate bookingDate;
    private LocalDate dueDate;
    private LocalDate issueDate;
    /**
     * noteStatus, the integer status and bankStatus are three separate fields that can disagree;
     * the class does not reconcile them.
     */
    private String noteStatus;
    private String explanation;
    /**
     * Drawer, acceptor and payee details each form a group of strings set one at a time; nothing
     * checks that a group's number, name and bank fields describe one account.
     */
    private String drawerAccNo;
    private String drawerAccName;
    private String drawerBankCnaps;
    private String drawerBankName;
    private String drawerBankAddress;
    private String drawerAccCountry;
    private String drawerAccProvince;
    private String drawerAccCity;
    private String drawerCreditRatings;
    /**
     * drawerCreditRatingsAgency and drawerCreditRatingsDueDate sit beside the drawer's rating; the
     * due date is a LocalDate, so, unlike the string rating, it can be compared directly with
     * isBefore or isAfter.
     */
    private String drawerCreditRatingsAgency;
    private LocalDate drawerCreditRatingsDueDate;
    /**
     * The acceptor group mirrors the drawer group except that it has no credit ratings fields.
     */
    private String acceptorAccNo;
    private String acceptorAccName;
    private String acceptorBankCnaps;
    private String acceptorBankName;
    private String acceptorBankAddress;
    private String acceptorAccCountry;
    private String acceptorAccProvince;
    private String acceptorAccCity;
    /**
     * The payee group here includes payeeBankAddress and payeeCountry as well as province and
     * city.
     */
    private String payeeAccNo;
    private String payeeAccName;
    private String payeeBankName;
    private String payeeBankCnaps;
    private String payeeBankAddress;
    private String payeeCountry;
    private String payeeProvince;
    private String payeeCity;
    /**
     * bankRefDate is a String, not a LocalDate, so its format is whatever the setter received, and
     * it must be parsed before date arithmetic.
     */
    private String bankRefKey;
    private String bankRefDate;
    private String payAgency;
    /**
     * redemptionSDate and redemptionEDate bound a date range; the class does not check that the
     * start is on or before the end, so a reversed pair is stored as is.
     */
    private LocalDate redemptionSDate;
    private LocalDate redemptionEDate;
    /**
     * disRedRate, increaseRate and addDay are strings as well, so even values that look numeric
     * must be parsed before any arithmetic.
     */
    private String disRedRate;
    private String increaseRate;
    private String addDay;
    /**
     * statusName and statusMsg describe the integer status in text, bankStatus and bankMsg are a
     * separate pair, and errorMsg is its own slot; setting one does not clear another.
     */
    private String statusName;
    private String statusMsg;
    private String bankStatus;
    private String bankMsg;
    private String errorMsg;
    /**
     * bakStatus, bakStatusName, bakStatusMsg, bakBankStatus, bakBankMsg and bakErrorMsg mirror
     * status, statusName, statusMsg, bankStatus, bankMsg and errorMsg one to one. The class never
     * copies between the two sets, so any copying is done field by field by the caller.
     */
    private Integer bakStatus;
    private String bakStatusName;
    private String bakStatusMsg;
    private String bakBankStatus;
    private String bakBankMsg;
    private String bakErrorMsg;
    /**
     * packageTime is an independent timestamp; no setter here fills it in.
     */
    private LocalDateTime packageTime;
    /**
     * bankBatchSeqId, bankDetailSeqId and bankSerialNo are separate strings; any may be null while
     * the others are set.
     */
    private String bankBatchSeqId;
    private String bankDetailSeqId;
    private String bankSerialNo;
    /**
     * lastSubmitTime, lastSubmitRequestSeq and submitCount describe submission the way
     * lastSyncTime, lastSyncRequestSeq and syncCount describe syncing; each trio changes only
     * through its own three setters.
     */
    private LocalDateTime lastSubmitTime;
    private String lastSubmitRequestSeq;
    /**
     * submitCount and syncCount are primitive ints, 0 on a new object rather than null; past
     * Integer.MAX_VALUE (2147483647) an increment wraps to -2147483648.
     */
    private int submitCount;
    private LocalDateTime submitSuccessTime;
    private LocalDateTime lastSyncTime;
    private String lastSyncRequestSeq;
    private int syncCount;
    private LocalDateTime payFinishTime;
    /**
     * toGiveUp is a Boolean with three states: null, TRUE and FALSE. if (info.getToGiveUp())
     * throws NullPointerException when it was never set, while
     * Boolean.TRUE.equals(info.getToGiveUp()) treats null as false.
     */
    private Boolean toGiveUp;
    /**
     * impaType and obssid are strings that the class never interprets.
     */
    private String impaType;
    private String obssid;
    private String queryType;
    private String sequence;
    /**
     * reserved1 to reserved4 are four spare string slots with no fixed meaning in this class.
     */
    private String reserved1;
    private String reserved2;
    private String reserved3;
    private String reserved4;
    /**
     * discountType, discountAccNo and discountAccName form a separate account group next to
     * drawer, acceptor and payee; the class does not fill it from any of them.
     */
    private String discountType;
    private String discountAccNo;
    private String discountAccName;
    /**
     * rqstserialno and rspserialno are two separate strings; setting one leaves the other
     * untouched.
     */
    private String rqstserialno;
    private String rspserialno;
    /**
     * isNewECDS, isPayeeSameBank, autoAccept and isAcceptSameBank are strings, not booleans, so
     * checks must compare exact text, and null, empty and unexpected values are all possible.
     */
    private String isNewECDS;
    private String grdBag;
    /**
     * startNo and endNo are strings, so compareTo orders them lexicographically: "9" sorts after
     * "10".
     */
    private String startNo;
    private String endNo;
    private String cirStatus;
    /**
     * interest is a String, separate from every BigDecimal amount, so it must be parsed before
     * being added to one.
     */
    private String interest;
    private String subRange;
    /**
     * totalSize is a primitive int that defaults to 0, unlike the boxed totalCount, which defaults
     * to null; the two are set independently.
     */
    private int totalSize;
    private String isPayeeSameBank;
    /**
     * draftAmount and batchTotalAmount are further BigDecimal totals beside amount and
     * totalAmount; none of the four is derived from another here, and comparing them calls for
     * compareTo, not equals.
     */
    private BigDecimal draftAmount;
    private BigDecimal batchTotalAmount;
    /**
     * settleWay and clearType are free strings that the class never reads.
     */
    private String settleWay;
    private String clearType;
    private String autoAccept;
    /**
     * registerAcno, registerBankName and registerNmae form one more account group, set separately
     * from the payee and discount fields.
     */
    private String registerAcno;
    private String registerBankName;
    private String registerNmae;
    private String isAcceptSameBank;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEbgID() {
        return ebgID;
    }

    public void setEbgID(String ebgID) {
        this.ebgID = ebgID;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * The accessor names end in ID while the field is customId, so reflection on fields sees
     * customId but JavaBeans introspection sees a property named customID. Name-based copying must
     * use the form its mechanism reads, and renaming either side breaks one of them.
     */
    public String getCustomID() {
        return customId;
    }

    public void setCustomID(String customId) {
        this.customId = customId;
    }

    /**
     * This accessor has the same split as getCustomID: the field is bankVersionId, but the bean
     * property is bankVersionID.
     */
    public String getBankVersionID() {
        return bankVersionId;
    }

    public void setBankVersionID(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getBankLoginID() {
        return bankLoginId;
    }

    public void setBankLoginID(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public String getImplClassName() {
        return implClassName;
    }

    public void setImplClassName(String implClassName) {
        this.implClassName = implClassName;
    }

    public String getQueryImplClassName() {
        return queryImplClassName;
    }

    public void setQueryImplClassName(String queryImplClassName) {
        this.queryImplClassName = queryImplClassName;
    }

    public String getPackageKey() {
        return packageKey;
    }

    public void setPackageKey(String packageKey) {
        this.packageKey = packageKey;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Returns the stored reference; BigDecimal is immutable, so callers cannot change the held
     * total through it.
     */
    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public String getDetailSeqId() {
        return detailSeqId;
    }

    public void setDetailSeqId(String detailSeqId) {
        this.detailSeqId = detailSeqId;
    }

    public String getDetailBizNo() {
        return detailBizNo;
    }

    public void setDetailBizNo(String detailBizNo) {
        this.detailBizNo = detailBizNo;
    }

    public String getInsertBatchSeq() {
        return insertBatchSeq;
    }

    public void setInsertBatchSeq(String insertBatchSeq) {
        this.insertBatchSeq = insertBatchSeq;
    }

    public LocalDateTime getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(LocalDateTime insertTime) {
        this.insertTime = insertTime;
    }

    public String getRequestSeq() {
        return requestSeq;
    }

    public void setRequestSeq(String requestSeq) {
        this.requestSeq = requestSeq;
    }

    public LocalDateTime getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(LocalDateTime requestTime) {
        this.requestTime = requestTime;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateBatchSeq() {
        return updateBatchSeq;
    }

    public void setUpdateBatchSeq(String updateBatchSeq) {
        this.updateBatchSeq = updateBatchSeq;
    }

    public String getUpdateOperation() {
        return updateOperation;
    }

    public void setUpdateOperation(String updateOperation) {
        this.updateOperation = updateOperation;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getRateType() {
        return rateType;
    }

    public void setRateType(String rateType) {
        this.rateType = rateType;
    }

    /**
     * Returns the raw string, which may be null or empty; callers parse it themselves.
     */
    public String getDisCountRate() {
        return disCountRate;
    }

    public void setDisCountRate(String disCountRate) {
        this.disCountRate = disCountRate;
    }

    public String getDisCountAmount() {
        return disCountAmount;
    }

    public void setDisCountAmount(String disCountAmount) {
        this.disCountAmount = disCountAmount;
    }

    /**
     * May return null when never set, so callers need a null check before adding to it.
     */
    public BigDecimal getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(BigDecimal loanAmount) {
        this.loanAmount = loanAmount;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public String getOperationCode() {
        return operationCode;
    }

    public void setOperationCode(String operationCode) {
        this.operationCode = operationCode;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Stores the BigDecimal without rounding or rescaling, so 12.5 and 12.50 keep their different
     * scales.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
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

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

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

    public void setIssueDate(LocalDate issueDate) {
        this.issueDate = issueDate;
    }

    public String getNoteStatus() {
        return noteStatus;
    }

    public void setNoteStatus(String noteStatus) {
        this.noteStatus = noteStatus;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getDrawerAccNo() {
        return drawerAccNo;
    }

    public void setDrawerAccNo(String drawerAccNo) {
        this.drawerAccNo = drawerAccNo;
    }

    public String getDrawerAccName() {
        return drawerAccName;
    }

    public void setDrawerAccName(String drawerAccName) {
        this.drawerAccName = drawerAccName;
    }

    public String getDrawerBankCnaps() {
        return drawerBankCnaps;
    }

    public void setDrawerBankCnaps(String drawerBankCnaps) {
        this.drawerBankCnaps = drawerBankCnaps;
    }

    public String getDrawerBankName() {
        return drawerBankName;
    }

    public void setDrawerBankName(String drawerBankName) {
        this.drawerBankName = drawerBankName;
    }

    public String getDrawerBankAddress() {
        return drawerBankAddress;
    }

    public void setDrawerBankAddress(String drawerBankAddress) {
        this.drawerBankAddress = drawerBankAddress;
    }

    public String getDrawerAccCountry() {
        return drawerAccCountry;
    }

    public void setDrawerAccCountry(String drawerAccCountry) {
        this.drawerAccCountry = drawerAccCountry;
    }

    public String getDrawerAccProvince() {
        return drawerAccProvince;
    }

    public void setDrawerAccProvince(String drawerAccProvince) {
        this.drawerAccProvince = drawerAccProvince;
    }

    public String getDrawerAccCity() {
        return drawerAccCity;
    }

    public void setDrawerAccCity(String drawerAccCity) {
        this.drawerAccCity = drawerAccCity;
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

    public String getAcceptorAccNo() {
        return acceptorAccNo;
    }

    public void setAcceptorAccNo(String acceptorAccNo) {
        this.acceptorAccNo = acceptorAccNo;
    }

    public String getAcceptorAccName() {
        return acceptorAccName;
    }

    public void setAcceptorAccName(String acceptorAccName) {
        this.acceptorAccName = acceptorAccName;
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

    public String getAcceptorBankAddress() {
        return acceptorBankAddress;
    }

    public void setAcceptorBankAddress(String acceptorBankAddress) {
        this.acceptorBankAddress = acceptorBankAddress;
    }

    public String getAcceptorAccCountry() {
        return acceptorAccCountry;
    }

    public void setAcceptorAccCountry(String acceptorAccCountry) {
        this.acceptorAccCountry = acceptorAccCountry;
    }

    public String getAcceptorAccProvince() {
        return acceptorAccProvince;
    }

    public void setAcceptorAccProvince(String acceptorAccProvince) {
        this.acceptorAccProvince = acceptorAccProvince;
    }

    public String getAcceptorAccCity() {
        return acceptorAccCity;
    }

    public void setAcceptorAccCity(String acceptorAccCity) {
        this.acceptorAccCity = acceptorAccCity;
    }

    public String getPayeeAccNo() {
        return payeeAccNo;
    }

    public void setPayeeAccNo(String payeeAccNo) {
        this.payeeAccNo = payeeAccNo;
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

    public String getPayeeBankCnaps() {
        return payeeBankCnaps;
    }

    public void setPayeeBankCnaps(String payeeBankCnaps) {
        this.payeeBankCnaps = payeeBankCnaps;
    }

    public String getPayeeBankAddress() {
        return payeeBankAddress;
    }

    public void setPayeeBankAddress(String payeeBankAddress) {
        this.payeeBankAddress = payeeBankAddress;
    }

    public String getPayeeCountry() {
        return payeeCountry;
    }

    public void setPayeeCountry(String payeeCountry) {
        this.payeeCountry = payeeCountry;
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

    public String getBankRefKey() {
        return bankRefKey;
    }

    public void setBankRefKey(String bankRefKey) {
        this.bankRefKey = bankRefKey;
    }

    /**
     * Returns the stored text unchanged; no date parsing or formatting happens here.
     */
    public String getBankRefDate() {
        return bankRefDate;
    }

    public void setBankRefDate(String bankRefDate) {
        this.bankRefDate = bankRefDate;
    }

    public String getPayAgency() {
        return payAgency;
    }

    public void setPayAgency(String payAgency) {
        this.payAgency = payAgency;
    }

    public LocalDate getRedemptionSDate() {
        return redemptionSDate;
    }

    /**
     * Accepts a start date later than the current redemptionEDate; no cross-check is made.
     */
    public void setRedemptionSDate(LocalDate redemptionSDate) {
        this.redemptionSDate = redemptionSDate;
    }

    public LocalDate getRedemptionEDate() {
        return redemptionEDate;
    }

    public void setRedemptionEDate(LocalDate redemptionEDate) {
        this.redemptionEDate = redemptionEDate;
    }

    public String getDisRedRate() {
        return disRedRate;
    }

    public void setDisRedRate(String disRedRate) {
        this.disRedRate = disRedRate;
    }

    public String getIncreaseRate() {
        return increaseRate;
    }

    public void setIncreaseRate(String increaseRate) {
        this.increaseRate = increaseRate;
    }

    public String getAddDay() {
        return addDay;
    }

    public void setAddDay(String addDay) {
        this.addDay = addDay;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Integer getBakStatus() {
        return bakStatus;
    }

    public void setBakStatus(Integer bakStatus) {
        this.bakStatus = bakStatus;
    }

    public String getBakStatusName() {
        return bakStatusName;
    }

    public void setBakStatusName(String bakStatusName) {
        this.bakStatusName = bakStatusName;
    }

    public String getBakStatusMsg() {
        return bakStatusMsg;
    }

    public void setBakStatusMsg(String bakStatusMsg) {
        this.bakStatusMsg = bakStatusMsg;
    }

    public String getBakBankStatus() {
        return bakBankStatus;
    }

    public void setBakBankStatus(String bakBankStatus) {
        this.bakBankStatus = bakBankStatus;
    }

    public String getBakBankMsg() {
        return bakBankMsg;
    }

    public void setBakBankMsg(String bakBankMsg) {
        this.bakBankMsg = bakBankMsg;
    }

    public String getBakErrorMsg() {
        return bakErrorMsg;
    }

    public void setBakErrorMsg(String bakErrorMsg) {
        this.bakErrorMsg = bakErrorMsg;
    }

    public LocalDateTime getPackageTime() {
        return packageTime;
    }

    public void setPackageTime(LocalDateTime packageTime) {
        this.packageTime = packageTime;
    }

    public String getBankBatchSeqId() {
        return bankBatchSeqId;
    }

    public void setBankBatchSeqId(String bankBatchSeqId) {
        this.bankBatchSeqId = bankBatchSeqId;
    }

    public String getBankDetailSeqId() {
        return bankDetailSeqId;
    }

    public void setBankDetailSeqId(String bankDetailSeqId) {
        this.bankDetailSeqId = bankDetailSeqId;
    }

    public String getBankSerialNo() {
        return bankSerialNo;
    }

    public void setBankSerialNo(String bankSerialNo) {
        this.bankSerialNo = bankSerialNo;
    }

    public LocalDateTime getLastSubmitTime() {
        return lastSubmitTime;
    }

    public void setLastSubmitTime(LocalDateTime lastSubmitTime) {
        this.lastSubmitTime = lastSubmitTime;
    }

    public String getLastSubmitRequestSeq() {
        return lastSubmitRequestSeq;
    }

    public void setLastSubmitRequestSeq(String lastSubmitRequestSeq) {
        this.lastSubmitRequestSeq = lastSubmitRequestSeq;
    }

    public int getSubmitCount() {
        return submitCount;
    }

    /**
     * Replaces the count outright. With no increment method, callers read, add and write back,
     * which is not atomic if two threads share the object.
     */
    public void setSubmitCount(int submitCount) {
        this.submitCount = submitCount;
    }

    public LocalDateTime getSubmitSuccessTime() {
        return submitSuccessTime;
    }

    public void setSubmitSuccessTime(LocalDateTime submitSuccessTime) {
        this.submitSuccessTime = submitSuccessTime;
    }

    public LocalDateTime getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(LocalDateTime lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public String getLastSyncRequestSeq() {
        return lastSyncRequestSeq;
    }

    public void setLastSyncRequestSeq(String lastSyncRequestSeq) {
        this.lastSyncRequestSeq = lastSyncRequestSeq;
    }

    /**
     * Returns int, so it never yields null; a count never set reads as 0, the same as one set to
     * 0.
     */
    public int getSyncCount() {
        return syncCount;
    }

    public void setSyncCount(int syncCount) {
        this.syncCount = syncCount;
    }

    public LocalDateTime getPayFinishTime() {
        return payFinishTime;
    }

    public void setPayFinishTime(LocalDateTime payFinishTime) {
        this.payFinishTime = payFinishTime;
    }

    /**
     * Returns the Boolean itself, which may be null; see the field note before unboxing it.
     */
    public Boolean getToGiveUp() {
        return toGiveUp;
    }

    /**
     * Passing null returns the flag to its unset state, which is distinct from FALSE.
     */
    public void setToGiveUp(Boolean toGiveUp) {
        this.toGiveUp = toGiveUp;
    }

    public String getImpaType() {
        return impaType;
    }

    public void setImpaType(String impaType) {
        this.impaType = impaType;
    }

    public String getObssid() {
        return obssid;
    }

    public void setObssid(String obssid) {
        this.obssid = obssid;
    }

    public String getQueryType() {
        return queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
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

    public String getReserved4() {
        return reserved4;
    }

    public void setReserved4(String reserved4) {
        this.reserved4 = reserved4;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getDiscountAccNo() {
        return discountAccNo;
    }

    public void setDiscountAccNo(String discountAccNo) {
        this.discountAccNo = discountAccNo;
    }

    public String getDiscountAccName() {
        return discountAccName;
    }

    public void setDiscountAccName(String discountAccName) {
        this.discountAccName = discountAccName;
    }

    public String getRqstserialno() {
        return rqstserialno;
    }

    public void setRqstserialno(String rqstserialno) {
        this.rqstserialno = rqstserialno;
    }

    public String getRspserialno() {
        return rspserialno;
    }

    public void setRspserialno(String rspserialno) {
        this.rspserialno = rspserialno;
    }

    public String getIsNewECDS() {
        return isNewECDS;
    }

    public void setIsNewECDS(String isNewECDS) {
        this.isNewECDS = isNewECDS;
    }

    public String getGrdBag() {
        return grdBag;
    }

    public void setGrdBag(String grdBag) {
        this.grdBag = grdBag;
    }

    public String getStartNo() {
        return startNo;
    }

    public void setStartNo(String startNo) {
        this.startNo = startNo;
    }

    public String getEndNo() {
        return endNo;
    }

    public void setEndNo(String endNo) {
        this.endNo = endNo;
    }

    public String getCirStatus() {
        return cirStatus;
    }

    public void setCirStatus(String cirStatus) {
        this.cirStatus = cirStatus;
    }

    /**
     * Returns the raw interest string; no parsing happens here.
     */
    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getSubRange() {
        return subRange;
    }

    public void setSubRange(String subRange) {
        this.subRange = subRange;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public String getIsPayeeSameBank() {
        return isPayeeSameBank;
    }

    public void setIsPayeeSameBank(String isPayeeSameBank) {
        this.isPayeeSameBank = isPayeeSameBank;
    }

    /**
     * May return null when never set, unlike the int counters.
     */
    public BigDecimal getDraftAmount() {
        return draftAmount;
    }

    public void setDraftAmount(BigDecimal draftAmount) {
        this.draftAmount = draftAmount;
    }

    public BigDecimal getBatchTotalAmount() {
        return batchTotalAmount;
    }

    public void setBatchTotalAmount(BigDecimal batchTotalAmount) {
        this.batchTotalAmount = batchTotalAmount;
    }

    public String getSettleWay() {
        return settleWay;
    }

    public void setSettleWay(String settleWay) {
        this.settleWay = settleWay;
    }

    public String getClearType() {
        return clearType;
    }

    public void setClearType(String clearType) {
        this.clearType = clearType;
    }

    public String getAutoAccept() {
        return autoAccept;
    }

    /**
     * Stores any string unchanged; nothing trims or normalizes case, so "Y" and "y " stay
     * different values.
     */
    public void setAutoAccept(String autoAccept) {
        this.autoAccept = autoAccept;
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

    public String getRegisterNmae() {
        return registerNmae;
    }

    public void setRegisterNmae(String registerNmae) {
        this.registerNmae = registerNmae;
    }

    public String getIsAcceptSameBank() {
        return isAcceptSameBank;
    }

    /**
     * Stored as given, like the other string flags in this class.
     */
    public void setIsAcceptSameBank(String isAcceptSameBank) {
        this.isAcceptSameBank = isAcceptSameBank;
    }
}
