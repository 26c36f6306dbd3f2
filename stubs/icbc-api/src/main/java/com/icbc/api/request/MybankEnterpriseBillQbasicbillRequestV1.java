// Replacement for the bank's open-platform SDK (com.icbc.api): the 票据基本信息查询 request (QBASICBILL); its biz content is posted as JSON by DefaultIcbcClient.
package com.icbc.api.request;

import java.util.List;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillQbasicbillResponseV1;

public class MybankEnterpriseBillQbasicbillRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillQbasicbillResponseV1> {

    @Override
    public Class<MybankEnterpriseBillQbasicbillResponseV1> responseClass() {
        return MybankEnterpriseBillQbasicbillResponseV1.class;
    }

    public static class MybankEnterpriseBillQbasicbillRequestBizV1 implements BizContent {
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

        private List<MybankEnterpriseBillQbasicbillRequestRdV1> rd;

        public List<MybankEnterpriseBillQbasicbillRequestRdV1> getRd() {
            return rd;
        }

        public void setRd(List<MybankEnterpriseBillQbasicbillRequestRdV1> rd) {
            this.rd = rd;
        }
    }

    public static class MybankEnterpriseBillQbasicbillRequestRdV1 {
        private String acctNo;
        private String packNo;
        private String rangeBgn;
        private String rangeEnd;

        public String getAcctNo() {
            return acctNo;
        }

        public void setAcctNo(String acctNo) {
            this.acctNo = acctNo;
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
    }
}
