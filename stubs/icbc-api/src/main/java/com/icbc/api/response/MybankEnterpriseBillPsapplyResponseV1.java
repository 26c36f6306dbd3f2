// Replacement for the bank's open-platform SDK (com.icbc.api): the answer to 提示付款申请 (PSAPPLY), mapped from the JSON the platform returns.
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

public class MybankEnterpriseBillPsapplyResponseV1 extends IcbcResponse {
    private String batSerialNo;

    public String getBatSerialNo() {
        return batSerialNo;
    }

    public void setBatSerialNo(String batSerialNo) {
        this.batSerialNo = batSerialNo;
    }
}
