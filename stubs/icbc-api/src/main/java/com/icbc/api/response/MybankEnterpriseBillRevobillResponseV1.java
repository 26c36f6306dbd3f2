// Replacement for the bank's open-platform SDK (com.icbc.api): the answer to 撤回申请 (REVOBILL), mapped from the JSON the platform returns.
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

public class MybankEnterpriseBillRevobillResponseV1 extends IcbcResponse {
    private String result;
    private String batSerialNoOut;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getBatSerialNoOut() {
        return batSerialNoOut;
    }

    public void setBatSerialNoOut(String batSerialNoOut) {
        this.batSerialNoOut = batSerialNoOut;
    }
}
