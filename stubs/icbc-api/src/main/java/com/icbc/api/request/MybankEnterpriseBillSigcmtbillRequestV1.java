// Replacement for the bank's open-platform SDK (com.icbc.api): the 签收 request (SIGCMTBILL); its biz content is posted as JSON by DefaultIcbcClient.
package com.icbc.api.request;

import java.util.List;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillSigcmtbillResponseV1;

public class MybankEnterpriseBillSigcmtbillRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillSigcmtbillResponseV1> {

    @Override
    public Class<MybankEnterpriseBillSigcmtbillResponseV1> responseClass() {
        return MybankEnterpriseBillSigcmtbillResponseV1.class;
    }

    public static class MybankEnterpriseBillSigcmtbillRequestBizV1 implements BizContent {
        private String transCode;
        private String tranDate;
        private String tranTime;
        private String language;
        private String fSeqNo;
        private String signOper;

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

        public String getSignOper() {
            return signOper;
        }

        public void setSignOper(String signOper) {
            this.signOper = signOper;
        }

        private List<MybankEnterpriseBillSigcmtbillRequestRdV1> rd;

        public List<MybankEnterpriseBillSigcmtbillRequestRdV1> getRd() {
            return rd;
        }

        public void setRd(List<MybankEnterpriseBillSigcmtbillRequestRdV1> rd) {
            this.rd = rd;
        }
    }

    public static class MybankEnterpriseBillSigcmtbillRequestRdV1 {
        private String signAcctNo;
        private String packNo;
        private String rangeBgn;
        private String rangeEnd;
        private String busiType;
        private String signResult;

        public String getSignAcctNo() {
            return signAcctNo;
        }

        public void setSignAcctNo(String signAcctNo) {
            this.signAcctNo = signAcctNo;
        }

        public String getPackNo() {
            return packNo;
        }

        public void setPackNo(String packNo) {
            this.packNo = packNo;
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

        public String getBusiType() {
            return busiType;
        }

        public void setBusiType(String busiType) {
            this.busiType = busiType;
        }

        public String getSignResult() {
            return signResult;
        }

        public void setSignResult(String signResult) {
            this.signResult = signResult;
        }
    }
}
