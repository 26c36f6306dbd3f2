// Replacement for the bank's open-platform SDK (com.icbc.api): the 撤回申请 request (REVOBILL); its biz content is posted as JSON by DefaultIcbcClient.
package com.icbc.api.request;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillRevobillResponseV1;

public class MybankEnterpriseBillRevobillRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillRevobillResponseV1> {

    @Override
    public Class<MybankEnterpriseBillRevobillResponseV1> responseClass() {
        return MybankEnterpriseBillRevobillResponseV1.class;
    }

    public static class MybankEnterpriseBillRevobillRequestBizV1 implements BizContent {
        private String transCode;
        private String tranDate;
        private String tranTime;
        private String language;
        private String fSeqNo;
        private String batFlag;
        private String applyFSeqno;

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

        public String getBatFlag() {
            return batFlag;
        }

        public void setBatFlag(String batFlag) {
            this.batFlag = batFlag;
        }

        public String getApplyFSeqno() {
            return applyFSeqno;
        }

        public void setApplyFSeqno(String applyFSeqno) {
            this.applyFSeqno = applyFSeqno;
        }
    }
}
