// Replacement for the bank's open-platform SDK (com.icbc.api): the 提示承兑申请 request (ACEPTBILL); its biz content is posted as JSON by DefaultIcbcClient.
package com.icbc.api.request;

import java.util.List;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillAceptbillResponseV1;

public class MybankEnterpriseBillAceptbillRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillAceptbillResponseV1> {

    @Override
    public Class<MybankEnterpriseBillAceptbillResponseV1> responseClass() {
        return MybankEnterpriseBillAceptbillResponseV1.class;
    }

    public static class MybankEnterpriseBillAceptbillRequestBizV1 implements BizContent {
        private String transCode;
        private String tranDate;
        private String tranTime;
        private String language;
        private String fSeqNo;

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

        private List<MybankEnterpriseBillAceptbillRequestRdV1> rd;

        public List<MybankEnterpriseBillAceptbillRequestRdV1> getRd() {
            return rd;
        }

        public void setRd(List<MybankEnterpriseBillAceptbillRequestRdV1> rd) {
            this.rd = rd;
        }
    }

    public static class MybankEnterpriseBillAceptbillRequestRdV1 {
        private String packNo;
        private String rangeBgn;
        private String rangeEnd;
        private String drwrAcctNo;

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

        public String getDrwrAcctNo() {
            return drwrAcctNo;
        }

        public void setDrwrAcctNo(String drwrAcctNo) {
            this.drwrAcctNo = drwrAcctNo;
        }
    }
}
