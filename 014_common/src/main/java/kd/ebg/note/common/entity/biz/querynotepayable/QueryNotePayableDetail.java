/*
 * Holds one detail record of a payable-note query as a flat bean of String fields. The fields
 * cover the acceptor, drawer and payee account data, the bill's amount, dates and flags, and
 * several status and serial-number values. Every field is private and is reached only through its
 * own getter and setter. No setter validates, trims or converts its argument, so each getter
 * returns exactly the last value set, or null if none was. Because every field is a String,
 * amounts, dates and flags keep whatever text format the code that fills the bean uses.
 */
package kd.ebg.note.common.entity.biz.querynotepayable;

import java.io.Serializable;

/**
 * Has only the implicit no-argument constructor, so a record starts with every field null and is
 * filled field by field. Neither equals nor hashCode is overridden here, so equality and hashing
 * fall back to object identity.
 */
public class QueryNotePayableDetail implements Serializable {
    //交易类型,仅适合农商行,默认,0:出票,1:背书转让，2：保证
    private String tranType;
    //交易流水序号(由银行提供)
    private String detailSeqID;
    //明细业务编号
    private String detailBizNo;
    //承兑行账号
    private String acceptorAccNo;
    //承兑人账户名称
    private String acceptorAccName;
    //承兑行联行号
    private String acceptorBankCnaps;
    //承兑行行名
    private String acceptorBankName;
    //承兑行地址
    private String acceptorBankAddress;
    //承兑人账户所属国家(电票适用)
    private String acceptorAccCountry;
    //承兑人账户所属省份(电票适用)
    private String acceptorAccProvince;
    //承兑人账户所属城市(电票适用)
    private String acceptorAccCity;
    //出票人账号
    private String drawerAccNo;
    //出票人账户名称
    private String drawerAccName;
    //收票人账号
    private String payeeAccNo;
    //收票人账户名称
    private String payeeAccName;
    //收票人行号
    private String payeeCnapsCode;
    //收票人开户行行名
    private String payeeBankName;
    //收票人开户行地址
    private String payeeBankAddr;
    //收票人账户所属国家(电票适用)
    private String payeeCountry;
    //收票人账户所属省份(电票适用)
    private String payeeProvince;
    //收票人账户所属城市(电票适用)
    private String payeeCity;
    //金额
    private String amount;
    //票号
    private String billNo;
    //票据类型
    private String draftType;
    //是否转让富余款
    private String transferFlag;
    //是否质押保证金
    private String keepFlag;
    //委托承兑
    private String autoAccept;
    //委托收款
    private String autoReceive;
    //出票日
    private String bookingDate;
    //汇票到期日
    private String dueDate;
    //备注
    private String desc;
    //票据状态
    private String noteStatus;
    //低代码序列号(低代码自动编号)关联查询能力
    private String ebSeqID;
    //低代码状态
    private String ebStatus;
    //低代码状态说明
    private String ebStatusMsg;
    //银行状态
    private String bankStatus;
    //银行状态说明
    private String bankMsg;
    //流水号
    private String flowSerialNo;
    //请求包流水号
    private String rqstSerialNo;
    //响应包流水号
    private String rspSerialNo;
    //承兑行CNAPS号 (电票跨区查询使用)
    private String acceptorCnapsCode;
    //保证时的字段 16保证人账号 保证人账号 16保证人名称 保证人名称 100保证人地址 输入实际的保证人地址 32保证人联行号 保证人联行号 1保证人付款标识 1:全额担保,2:部分担保,出票时全额担保电子清单时置1
    private String reserved1;
    /**
     * reserved2, reserved3 and reserveds are free String slots with no rule in this class; each is
     * exposed only through its own getter and setter further down.
     */
    private String reserved2;
    private String reserved3;
    private String reserveds;
    //是否启用了新的电票
    private String isNewECDS;

    /**
     * The six fields from grdBag through bankRefKey are plain pass-through values: nothing in this
     * class reads, derives or checks them beyond their accessors.
     */
    private String grdBag;
    private String startNo;
    private String endNo;
    private String cirStatus;
    private String bankRefDate;
    private String bankRefKey;
    //根据不同的行其所使用的字段可能不同，不使用者时则为空
    private String subRange;


    /**
     * acceptorCnapsCode is a separate field from acceptorBankCnaps, and setting one leaves the
     * other untouched. Code that fills or reads the acceptor's bank code must pick the field that
     * the calling integration actually uses.
     */
    public String getAcceptorCnapsCode() {
        return acceptorCnapsCode;
    }

    public void setAcceptorCnapsCode(String acceptorCnapsCode) {
        this.acceptorCnapsCode = acceptorCnapsCode;
    }

    public String getSubRange() {
        return subRange;
    }

    /**
     * Stored as given; a bank that does not use this field leaves it null, and readers must accept
     * that.
     */
    public void setSubRange(String subRange) {
        this.subRange = subRange;
    }

    /**
     * Returned as a String rather than a boolean, so callers compare against whatever marker text
     * the filler wrote; null means it was never set.
     */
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

    /**
     * No default value is assigned in this class; the field stays null until setTranType is
     * called, so any default must be applied by the caller.
     */
    public String getTranType() {
        return tranType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public String getDetailSeqID() {
        return detailSeqID;
    }

    public void setDetailSeqID(String detailSeqID) {
        this.detailSeqID = detailSeqID;
    }

    public String getDetailBizNo() {
        return detailBizNo;
    }

    public void setDetailBizNo(String detailBizNo) {
        this.detailBizNo = detailBizNo;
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

    /**
     * Distinct from getAcceptorCnapsCode above; the two may hold different values, or one may be
     * null while the other is set.
     */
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

    /**
     * The payee bank code, name and address are independent strings, with no consistency check
     * between them.
     */
    public String getPayeeCnapsCode() {
        return payeeCnapsCode;
    }

    public void setPayeeCnapsCode(String payeeCnapsCode) {
        this.payeeCnapsCode = payeeCnapsCode;
    }

    public String getPayeeBankName() {
        return payeeBankName;
    }

    public void setPayeeBankName(String payeeBankName) {
        this.payeeBankName = payeeBankName;
    }

    public String getPayeeBankAddr() {
        return payeeBankAddr;
    }

    public void setPayeeBankAddr(String payeeBankAddr) {
        this.payeeBankAddr = payeeBankAddr;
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

    /**
     * The amount is kept as text with no parsing, so no scale, rounding or sign check happens
     * here; a value such as "1000.50" comes back exactly as it was set.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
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

    /**
     * transferFlag, keepFlag, autoAccept and autoReceive are all strings, so their yes-or-no
     * encoding is set by the code that fills the bean, not by this class.
     */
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
     * Both this date and dueDate are plain strings, so neither their format nor their order
     * relative to each other is checked here.
     */
    public String getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * noteStatus, ebStatus and bankStatus are three independent strings; setting one does not
     * update the others or their message fields.
     */
    public String getNoteStatus() {
        return noteStatus;
    }

    public void setNoteStatus(String noteStatus) {
        this.noteStatus = noteStatus;
    }

    public String getEbSeqID() {
        return ebSeqID;
    }

    public void setEbSeqID(String ebSeqID) {
        this.ebSeqID = ebSeqID;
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

    public String getFlowSerialNo() {
        return flowSerialNo;
    }

    public void setFlowSerialNo(String flowSerialNo) {
        this.flowSerialNo = flowSerialNo;
    }

    /**
     * The request and response serial numbers are held apart from flowSerialNo, and nothing here
     * ties the three together or requires them to differ.
     */
    public String getRqstSerialNo() {
        return rqstSerialNo;
    }

    public void setRqstSerialNo(String rqstSerialNo) {
        this.rqstSerialNo = rqstSerialNo;
    }

    public String getRspSerialNo() {
        return rspSerialNo;
    }

    public void setRspSerialNo(String rspSerialNo) {
        this.rspSerialNo = rspSerialNo;
    }

    /**
     * reserved1 may pack several guarantee-related values into one string, as its field comment
     * describes. This class stores it whole and does no splitting, padding or length checking.
     */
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

    /**
     * Last mutator in the class; like every other setter, it overwrites the field with no null
     * check, so passing null clears a previously set value.
     */
    public void setReserveds(String reserveds) {
        this.reserveds = reserveds;
    }
}
