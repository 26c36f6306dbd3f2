// Replacement for the bank's open-platform SDK (com.icbc.api): the 提示收票申请 request (COLBIAPPLY); its biz content is posted as JSON by DefaultIcbcClient.
package com.icbc.api.request;

import java.util.List;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillColbiapplyResponseV1;

public class MybankEnterpriseBillColbiapplyRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillColbiapplyResponseV1> {

    @Override
    public Class<MybankEnterpriseBillColbiapplyResponseV1> responseClass() {
        return MybankEnterpriseBillColbiapplyResponseV1.class;
    }

    public static class MybankEnterpriseBillColbiapplyRequestBizV1 implements BizContent {
        private String transCode;
        private String tranDate;
        private String tranTime;
        private String language;
        private String fSeqNo;
        private String bookFlag;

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

        public String getBookFlag() {
            return bookFlag;
        }

        public void setBookFlag(String bookFlag) {
            this.bookFlag = bookFlag;
        }

        private List<MybankEnterpriseBillColbiapplyRequestRdV1> rd;

        public List<MybankEnterpriseBillColbiapplyRequestRdV1> getRd() {
            return rd;
        }

        public void setRd(List<MybankEnterpriseBillColbiapplyRequestRdV1> rd) {
            this.rd = rd;
        }
    }

    public static class MybankEnterpriseBillColbiapplyRequestRdV1 {
        private String drawerAcctNo;
        private String packNo;
        private Long rangeAmt;
        private String rangeBgn;
        private String rangeEnd;

        public String getDrawerAcctNo() {
            return drawerAcctNo;
        }

        public void setDrawerAcctNo(String drawerAcctNo) {
            this.drawerAcctNo = drawerAcctNo;
        }

        public String getPackNo() {
            return packNo;
        }

        public void setPackNo(String packNo) {
            this.packNo = packNo;
        }

        public Long getRangeAmt() {
            return rangeAmt;
        }

        public void setRangeAmt(Long rangeAmt) {
            this.rangeAmt = rangeAmt;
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
