// Replacement for the bank's open-platform SDK (com.icbc.api): the 待签收票据查询 request (QSIGDTBILL); its biz content is posted as JSON by DefaultIcbcClient.
package com.icbc.api.request;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillQsigdtbillResponseV1;

public class MybankEnterpriseBillQsigdtbillRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillQsigdtbillResponseV1> {

    @Override
    public Class<MybankEnterpriseBillQsigdtbillResponseV1> responseClass() {
        return MybankEnterpriseBillQsigdtbillResponseV1.class;
    }

    public static class MybankEnterpriseBillQsigdtbillRequestBizV1 implements BizContent {
        private String transCode;
        private String tranDate;
        private String tranTime;
        private String language;
        private String fSeqNo;
        private String nextTag;
        private String signAcctNo;
        private String billType;
        private String busiType;
        private String dueBeginDate;
        private String dueEndDate;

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

        public String getNextTag() {
            return nextTag;
        }

        public void setNextTag(String nextTag) {
            this.nextTag = nextTag;
        }

        public String getSignAcctNo() {
            return signAcctNo;
        }

        public void setSignAcctNo(String signAcctNo) {
            this.signAcctNo = signAcctNo;
        }

        public String getBillType() {
            return billType;
        }

        public void setBillType(String billType) {
            this.billType = billType;
        }

        public String getBusiType() {
            return busiType;
        }

        public void setBusiType(String busiType) {
            this.busiType = busiType;
        }

        public String getDueBeginDate() {
            return dueBeginDate;
        }

        public void setDueBeginDate(String dueBeginDate) {
            this.dueBeginDate = dueBeginDate;
        }

        public String getDueEndDate() {
            return dueEndDate;
        }

        public void setDueEndDate(String dueEndDate) {
            this.dueEndDate = dueEndDate;
        }
    }
}
