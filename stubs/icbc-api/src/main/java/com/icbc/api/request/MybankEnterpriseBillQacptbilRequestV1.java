// Replacement for the bank's open-platform SDK (com.icbc.api): the 提示承兑结果查询 request (QACPTBIL); its biz content is posted as JSON by DefaultIcbcClient.
package com.icbc.api.request;

import java.util.List;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillQacptbilResponseV1;

public class MybankEnterpriseBillQacptbilRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillQacptbilResponseV1> {

    @Override
    public Class<MybankEnterpriseBillQacptbilResponseV1> responseClass() {
        return MybankEnterpriseBillQacptbilResponseV1.class;
    }

    public static class MybankEnterpriseBillQacptbilRequestBizV1 implements BizContent {
        private String transCode;
        private String tranDate;
        private String tranTime;
        private String language;
        private String fSeqNo;
        private String nextTag;
        private String cdTp;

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

        public String getCdTp() {
            return cdTp;
        }

        public void setCdTp(String cdTp) {
            this.cdTp = cdTp;
        }

        private List<MybankEnterpriseBillQacptbilRequestRdV1> rd;

        public List<MybankEnterpriseBillQacptbilRequestRdV1> getRd() {
            return rd;
        }

        public void setRd(List<MybankEnterpriseBillQacptbilRequestRdV1> rd) {
            this.rd = rd;
        }

        private List<PackNo> packNoList;

        public List<PackNo> getPackNoList() {
            return packNoList;
        }

        public void setPackNoList(List<PackNo> packNoList) {
            this.packNoList = packNoList;
        }
    }

    public static class MybankEnterpriseBillQacptbilRequestRdV1 {
        private String drwrAcctNo;

        public String getDrwrAcctNo() {
            return drwrAcctNo;
        }

        public void setDrwrAcctNo(String drwrAcctNo) {
            this.drwrAcctNo = drwrAcctNo;
        }
    }

    public static class PackNo {
        private String packNo;

        public String getPackNo() {
            return packNo;
        }

        public void setPackNo(String packNo) {
            this.packNo = packNo;
        }
    }
}
