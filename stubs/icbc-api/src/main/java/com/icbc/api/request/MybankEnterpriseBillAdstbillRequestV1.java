// Replacement for the bank's open-platform SDK (com.icbc.api): the 撤票申请 request (ADSTBILL); its biz content is posted as JSON by DefaultIcbcClient.
package com.icbc.api.request;

import java.util.List;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillAdstbillResponseV1;

public class MybankEnterpriseBillAdstbillRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillAdstbillResponseV1> {

    @Override
    public Class<MybankEnterpriseBillAdstbillResponseV1> responseClass() {
        return MybankEnterpriseBillAdstbillResponseV1.class;
    }

    public static class MybankEnterpriseBillAdstbillRequestBizV1 implements BizContent {
        private String transCode;
        private String tranDate;
        private String tranTime;
        private String language;
        private String fSeqNo;
        private String remark;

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

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        private List<MybankEnterpriseBillAdstbillRequestRdV1> rd;

        public List<MybankEnterpriseBillAdstbillRequestRdV1> getRd() {
            return rd;
        }

        public void setRd(List<MybankEnterpriseBillAdstbillRequestRdV1> rd) {
            this.rd = rd;
        }
    }

    public static class MybankEnterpriseBillAdstbillRequestRdV1 {
        private String drwrAcctId;
        private String rangeBgn;
        private String rangeEnd;
        private String packNo;

        public String getDrwrAcctId() {
            return drwrAcctId;
        }

        public void setDrwrAcctId(String drwrAcctId) {
            this.drwrAcctId = drwrAcctId;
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

        public String getPackNo() {
            return packNo;
        }

        public void setPackNo(String packNo) {
            this.packNo = packNo;
        }
    }
}
