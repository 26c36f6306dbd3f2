// Replacement for the bank's open-platform SDK (com.icbc.api): the answer to 票据基本信息查询 (QBASICBILL), mapped from the JSON the platform returns.
package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class MybankEnterpriseBillQbasicbillResponseV1 extends IcbcResponse {
    private List<MybankEnterpriseBillQbasicbillResponseRdV1> rd;

    public List<MybankEnterpriseBillQbasicbillResponseRdV1> getRd() {
        return rd;
    }

    public void setRd(List<MybankEnterpriseBillQbasicbillResponseRdV1> rd) {
        this.rd = rd;
    }

    public static class MybankEnterpriseBillQbasicbillResponseRdV1 {
        private String billStatus;
        private String rangeStage;

        public String getBillStatus() {
            return billStatus;
        }

        public void setBillStatus(String billStatus) {
            this.billStatus = billStatus;
        }

        public String getRangeStage() {
            return rangeStage;
        }

        public void setRangeStage(String rangeStage) {
            this.rangeStage = rangeStage;
        }

        private List<MybankEnterpriseBillQbasicbillResponseRsV1> rs;

        public List<MybankEnterpriseBillQbasicbillResponseRsV1> getRs() {
            return rs;
        }

        public void setRs(List<MybankEnterpriseBillQbasicbillResponseRsV1> rs) {
            this.rs = rs;
        }
    }

    public static class MybankEnterpriseBillQbasicbillResponseRsV1 {
        private String endorType;
        private String applyAcctNo;
        private String applyName;
        private String applySvcr;
        private String applyCredit;
        private String replyAcctNo;
        private String applyAcctName;
        private String actDate;
        private String notNegotiablendor;

        public String getEndorType() {
            return endorType;
        }

        public void setEndorType(String endorType) {
            this.endorType = endorType;
        }

        public String getApplyAcctNo() {
            return applyAcctNo;
        }

        public void setApplyAcctNo(String applyAcctNo) {
            this.applyAcctNo = applyAcctNo;
        }

        public String getApplyName() {
            return applyName;
        }

        public void setApplyName(String applyName) {
            this.applyName = applyName;
        }

        public String getApplySvcr() {
            return applySvcr;
        }

        public void setApplySvcr(String applySvcr) {
            this.applySvcr = applySvcr;
        }

        public String getApplyCredit() {
            return applyCredit;
        }

        public void setApplyCredit(String applyCredit) {
            this.applyCredit = applyCredit;
        }

        public String getReplyAcctNo() {
            return replyAcctNo;
        }

        public void setReplyAcctNo(String replyAcctNo) {
            this.replyAcctNo = replyAcctNo;
        }

        public String getApplyAcctName() {
            return applyAcctName;
        }

        public void setApplyAcctName(String applyAcctName) {
            this.applyAcctName = applyAcctName;
        }

        public String getActDate() {
            return actDate;
        }

        public void setActDate(String actDate) {
            this.actDate = actDate;
        }

        public String getNotNegotiablendor() {
            return notNegotiablendor;
        }

        public void setNotNegotiablendor(String notNegotiablendor) {
            this.notNegotiablendor = notNegotiablendor;
        }
    }
}
