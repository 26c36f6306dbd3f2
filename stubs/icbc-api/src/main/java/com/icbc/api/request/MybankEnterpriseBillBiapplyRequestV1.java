// Replacement for the bank's open-platform SDK (com.icbc.api): the 出票申请 request (BIAPPLY); its biz content is posted as JSON by DefaultIcbcClient.
package com.icbc.api.request;

import java.util.List;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillBiapplyResponseV1;

public class MybankEnterpriseBillBiapplyRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillBiapplyResponseV1> {

    @Override
    public Class<MybankEnterpriseBillBiapplyResponseV1> responseClass() {
        return MybankEnterpriseBillBiapplyResponseV1.class;
    }

    public static class MybankEnterpriseBillBiapplyRequestBizV1 implements BizContent {
        private String transCode;
        private String tranDate;
        private String tranTime;
        private String language;
        private String fSeqNo;
        private String drawerAcctNo;
        private String bookFlag;
        private String drawDate;
        private String drawType;
        private String acceptType;
        private String acceptName;
        private String acceptBankNo;
        private String autoAcceptFlag;
        private String autoReleaseFlag;
        private String autoFlag;

        public String getTransCode() {
            return transCode;
        }

        public void setTransCode(String transCode) {
            this.transCode = transCode;
        }

        public String getTranDate() {
            return tranDate;
        }

        public void setTranDate(String tranDate) {
            this.tranDate = tranDate;
        }

        public String getTranTime() {
            return tranTime;
        }

        public void setTranTime(String tranTime) {
            this.tranTime = tranTime;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getfSeqNo() {
            return fSeqNo;
        }

        public void setfSeqNo(String fSeqNo) {
            this.fSeqNo = fSeqNo;
        }

        public String getDrawerAcctNo() {
            return drawerAcctNo;
        }

        public void setDrawerAcctNo(String drawerAcctNo) {
            this.drawerAcctNo = drawerAcctNo;
        }

        public String getBookFlag() {
            return bookFlag;
        }

        public void setBookFlag(String bookFlag) {
            this.bookFlag = bookFlag;
        }

        public String getDrawDate() {
            return drawDate;
        }

        public void setDrawDate(String drawDate) {
            this.drawDate = drawDate;
        }

        public String getDrawType() {
            return drawType;
        }

        public void setDrawType(String drawType) {
            this.drawType = drawType;
        }

        public String getAcceptType() {
            return acceptType;
        }

        public void setAcceptType(String acceptType) {
            this.acceptType = acceptType;
        }

        public String getAcceptName() {
            return acceptName;
        }

        public void setAcceptName(String acceptName) {
            this.acceptName = acceptName;
        }

        public String getAcceptBankNo() {
            return acceptBankNo;
        }

        public void setAcceptBankNo(String acceptBankNo) {
            this.acceptBankNo = acceptBankNo;
        }

        public String getAutoAcceptFlag() {
            return autoAcceptFlag;
        }

        public void setAutoAcceptFlag(String autoAcceptFlag) {
            this.autoAcceptFlag = autoAcceptFlag;
        }

        public String getAutoReleaseFlag() {
            return autoReleaseFlag;
        }

        public void setAutoReleaseFlag(String autoReleaseFlag) {
            this.autoReleaseFlag = autoReleaseFlag;
        }

        public String getAutoFlag() {
            return autoFlag;
        }

        public void setAutoFlag(String autoFlag) {
            this.autoFlag = autoFlag;
        }

        private List<MybankEnterpriseBillBiapplyRequestRdV1> rd;

        public List<MybankEnterpriseBillBiapplyRequestRdV1> getRd() {
            return rd;
        }

        public void setRd(List<MybankEnterpriseBillBiapplyRequestRdV1> rd) {
            this.rd = rd;
        }
    }

    public static class MybankEnterpriseBillBiapplyRequestRdV1 {
        private String payeeAcctNo;
        private String payeeIcbcFlag;
        private String payeeAcctName;
        private String payeeBankCode;
        private Long billAmount;
        private String dueDate;
        private String notNegotiableFlag;
        private String billSplitFlag;

        public String getPayeeAcctNo() {
            return payeeAcctNo;
        }

        public void setPayeeAcctNo(String payeeAcctNo) {
            this.payeeAcctNo = payeeAcctNo;
        }

        public String getPayeeIcbcFlag() {
            return payeeIcbcFlag;
        }

        public void setPayeeIcbcFlag(String payeeIcbcFlag) {
            this.payeeIcbcFlag = payeeIcbcFlag;
        }

        public String getPayeeAcctName() {
            return payeeAcctName;
        }

        public void setPayeeAcctName(String payeeAcctName) {
            this.payeeAcctName = payeeAcctName;
        }

        public String getPayeeBankCode() {
            return payeeBankCode;
        }

        public void setPayeeBankCode(String payeeBankCode) {
            this.payeeBankCode = payeeBankCode;
        }

        public Long getBillAmount() {
            return billAmount;
        }

        public void setBillAmount(Long billAmount) {
            this.billAmount = billAmount;
        }

        public String getDueDate() {
            return dueDate;
        }

        public void setDueDate(String dueDate) {
            this.dueDate = dueDate;
        }

        public String getNotNegotiableFlag() {
            return notNegotiableFlag;
        }

        public void setNotNegotiableFlag(String notNegotiableFlag) {
            this.notNegotiableFlag = notNegotiableFlag;
        }

        public String getBillSplitFlag() {
            return billSplitFlag;
        }

        public void setBillSplitFlag(String billSplitFlag) {
            this.billSplitFlag = billSplitFlag;
        }
    }
}
