// Replacement for the bank's open-platform SDK (com.icbc.api): the 贴现申请 request (DSCTBILAPP); its biz content is posted as JSON by DefaultIcbcClient.
package com.icbc.api.request;

import java.util.List;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillDsctbilappResponseV1;

public class MybankEnterpriseBillDsctbilappRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillDsctbilappResponseV1> {

    @Override
    public Class<MybankEnterpriseBillDsctbilappResponseV1> responseClass() {
        return MybankEnterpriseBillDsctbilappResponseV1.class;
    }

    public static class MybankEnterpriseBillDsctbilappRequestBizV1 implements BizContent {
        private String transCode;
        private String tranDate;
        private String tranTime;
        private String language;
        private String fSeqNo;
        private String holderAcctId;
        private String ifDscntIcbc;
        private String etyAccType;
        private String etyAccId;
        private String etyAccName;
        private String dscntBkAcc;
        private String dscntBkBakno;
        private String ifTransAllow;
        private String dscntType;
        private String liquidMethod;
        private String ifPack;
        private String interestType;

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

        public String getHolderAcctId() {
            return holderAcctId;
        }

        public void setHolderAcctId(String holderAcctId) {
            this.holderAcctId = holderAcctId;
        }

        public String getIfDscntIcbc() {
            return ifDscntIcbc;
        }

        public void setIfDscntIcbc(String ifDscntIcbc) {
            this.ifDscntIcbc = ifDscntIcbc;
        }

        public String getEtyAccType() {
            return etyAccType;
        }

        public void setEtyAccType(String etyAccType) {
            this.etyAccType = etyAccType;
        }

        public String getEtyAccId() {
            return etyAccId;
        }

        public void setEtyAccId(String etyAccId) {
            this.etyAccId = etyAccId;
        }

        public String getEtyAccName() {
            return etyAccName;
        }

        public void setEtyAccName(String etyAccName) {
            this.etyAccName = etyAccName;
        }

        public String getDscntBkAcc() {
            return dscntBkAcc;
        }

        public void setDscntBkAcc(String dscntBkAcc) {
            this.dscntBkAcc = dscntBkAcc;
        }

        public String getDscntBkBakno() {
            return dscntBkBakno;
        }

        public void setDscntBkBakno(String dscntBkBakno) {
            this.dscntBkBakno = dscntBkBakno;
        }

        public String getIfTransAllow() {
            return ifTransAllow;
        }

        public void setIfTransAllow(String ifTransAllow) {
            this.ifTransAllow = ifTransAllow;
        }

        public String getDscntType() {
            return dscntType;
        }

        public void setDscntType(String dscntType) {
            this.dscntType = dscntType;
        }

        public String getLiquidMethod() {
            return liquidMethod;
        }

        public void setLiquidMethod(String liquidMethod) {
            this.liquidMethod = liquidMethod;
        }

        public String getIfPack() {
            return ifPack;
        }

        public void setIfPack(String ifPack) {
            this.ifPack = ifPack;
        }

        public String getInterestType() {
            return interestType;
        }

        public void setInterestType(String interestType) {
            this.interestType = interestType;
        }

        private List<MybankEnterpriseBillDsctbilappRequestRdV1> rd;

        public List<MybankEnterpriseBillDsctbilappRequestRdV1> getRd() {
            return rd;
        }

        public void setRd(List<MybankEnterpriseBillDsctbilappRequestRdV1> rd) {
            this.rd = rd;
        }
    }

    public static class MybankEnterpriseBillDsctbilappRequestRdV1 {
        private String packNo;
        private String rangeBgn;
        private String rangeEnd;
        private Long dscntAmt;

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

        public Long getDscntAmt() {
            return dscntAmt;
        }

        public void setDscntAmt(Long dscntAmt) {
            this.dscntAmt = dscntAmt;
        }
    }
}
