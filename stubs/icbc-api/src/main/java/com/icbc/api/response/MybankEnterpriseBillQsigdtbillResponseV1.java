// Replacement for the bank's open-platform SDK (com.icbc.api): the answer to 待签收票据查询 (QSIGDTBILL), mapped from the JSON the platform returns.
package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class MybankEnterpriseBillQsigdtbillResponseV1 extends IcbcResponse {
    private String nextTag;

    public String getNextTag() {
        return nextTag;
    }

    public void setNextTag(String nextTag) {
        this.nextTag = nextTag;
    }

    private List<MybankEnterpriseBillQsigdtbillResponseRdV1> rd;

    public List<MybankEnterpriseBillQsigdtbillResponseRdV1> getRd() {
        return rd;
    }

    public void setRd(List<MybankEnterpriseBillQsigdtbillResponseRdV1> rd) {
        this.rd = rd;
    }

    public static class MybankEnterpriseBillQsigdtbillResponseRdV1 {
        private String billType;
        private String drawerAcctName;
        private String cdNo;
        private String notNegotiableFlag;
        private String rangeBgn;
        private String rangeEnd;
        private String acceptBankName;
        private Long billAmt;
        private String billDueDate;
        private String applyName;
        private String applyAcctNo;
        private String applyDate;
        private String applyRemark;

        public String getBillType() {
            return billType;
        }

        public void setBillType(String billType) {
            this.billType = billType;
        }

        public String getDrawerAcctName() {
            return drawerAcctName;
        }

        public void setDrawerAcctName(String drawerAcctName) {
            this.drawerAcctName = drawerAcctName;
        }

        public String getCdNo() {
            return cdNo;
        }

        public void setCdNo(String cdNo) {
            this.cdNo = cdNo;
        }

        public String getNotNegotiableFlag() {
            return notNegotiableFlag;
        }

        public void setNotNegotiableFlag(String notNegotiableFlag) {
            this.notNegotiableFlag = notNegotiableFlag;
        }

        public String getRangeBgn() {
            return rangeBgn;
        }

        public void setRangeBgn(String rangeBgn) {
            this.rangeBgn = rangeBgn;
        }

        public String getRangeEnd() {
            return rangeEnd;
        }

        public void setRangeEnd(String rangeEnd) {
            this.rangeEnd = rangeEnd;
        }

        public String getAcceptBankName() {
            return acceptBankName;
        }

        public void setAcceptBankName(String acceptBankName) {
            this.acceptBankName = acceptBankName;
        }

        public Long getBillAmt() {
            return billAmt;
        }

        public void setBillAmt(Long billAmt) {
            this.billAmt = billAmt;
        }

        public String getBillDueDate() {
            return billDueDate;
        }

        public void setBillDueDate(String billDueDate) {
            this.billDueDate = billDueDate;
        }

        public String getApplyName() {
            return applyName;
        }

        public void setApplyName(String applyName) {
            this.applyName = applyName;
        }

        public String getApplyAcctNo() {
            return applyAcctNo;
        }

        public void setApplyAcctNo(String applyAcctNo) {
            this.applyAcctNo = applyAcctNo;
        }

        public String getApplyDate() {
            return applyDate;
        }

        public void setApplyDate(String applyDate) {
            this.applyDate = applyDate;
        }

        public String getApplyRemark() {
            return applyRemark;
        }

        public void setApplyRemark(String applyRemark) {
            this.applyRemark = applyRemark;
        }
    }
}
