// Replacement for the bank's open-platform SDK (com.icbc.api): the answer to 指令处理结果查询 (QBILLINS), mapped from the JSON the platform returns.
package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class MybankEnterpriseBillQbillinsResponseV1 extends IcbcResponse {
    private List<MybankEnterpriseBillQbillinsResponseRdV1> rd;

    public List<MybankEnterpriseBillQbillinsResponseRdV1> getRd() {
        return rd;
    }

    public void setRd(List<MybankEnterpriseBillQbillinsResponseRdV1> rd) {
        this.rd = rd;
    }

    public static class MybankEnterpriseBillQbillinsResponseRdV1 {
        private String instrResult;
        private String rangeBgn;
        private String rangeEnd;
        private Long rangeAmt;

        public String getInstrResult() {
            return instrResult;
        }

        public void setInstrResult(String instrResult) {
            this.instrResult = instrResult;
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

        public Long getRangeAmt() {
            return rangeAmt;
        }

        public void setRangeAmt(Long rangeAmt) {
            this.rangeAmt = rangeAmt;
        }
    }
}
