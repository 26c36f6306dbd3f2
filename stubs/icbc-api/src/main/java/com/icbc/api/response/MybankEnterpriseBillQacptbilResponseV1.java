// Replacement for the bank's open-platform SDK (com.icbc.api): the answer to 提示承兑结果查询 (QACPTBIL), mapped from the JSON the platform returns.
package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class MybankEnterpriseBillQacptbilResponseV1 extends IcbcResponse {
    private List<MybankEnterpriseBillQacptbilResponseRdV1> rd;

    public List<MybankEnterpriseBillQacptbilResponseRdV1> getRd() {
        return rd;
    }

    public void setRd(List<MybankEnterpriseBillQacptbilResponseRdV1> rd) {
        this.rd = rd;
    }

    public static class MybankEnterpriseBillQacptbilResponseRdV1 {
        private String rangeStatus;

        public String getRangeStatus() {
            return rangeStatus;
        }

        public void setRangeStatus(String rangeStatus) {
            this.rangeStatus = rangeStatus;
        }
    }
}
