// Replacement for the bank's open-platform SDK (com.icbc.api): the answer to 出票申请 (BIAPPLY), mapped from the JSON the platform returns.
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

public class MybankEnterpriseBillBiapplyResponseV1 extends IcbcResponse {
    private String result;
    private String batSerialNo;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getBatSerialNo() {
        return batSerialNo;
    }

    public void setBatSerialNo(String batSerialNo) {
        this.batSerialNo = batSerialNo;
    }
}
