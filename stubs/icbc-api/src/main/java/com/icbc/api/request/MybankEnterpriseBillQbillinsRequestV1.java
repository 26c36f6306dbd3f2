// Replacement for the bank's open-platform SDK (com.icbc.api): the 指令处理结果查询 request (QBILLINS); its biz content is posted as JSON by DefaultIcbcClient.
package com.icbc.api.request;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillQbillinsResponseV1;

public class MybankEnterpriseBillQbillinsRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillQbillinsResponseV1> {

    @Override
    public Class<MybankEnterpriseBillQbillinsResponseV1> responseClass() {
        return MybankEnterpriseBillQbillinsResponseV1.class;
    }

    public static class MybankEnterpriseBillQbillinsRequestBizV1 implements BizContent {
        private String transCode;
        private String tranDate;
        private String tranTime;
        private String language;
        private String fSeqNo;
        private String qryfSeqno;
        private String qryTransCode;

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

        public String getQryfSeqno() {
            return qryfSeqno;
        }

        public void setQryfSeqno(String qryfSeqno) {
            this.qryfSeqno = qryfSeqno;
        }

        public String getQryTransCode() {
            return qryTransCode;
        }

        public void setQryTransCode(String qryTransCode) {
            this.qryTransCode = qryTransCode;
        }
    }
}
