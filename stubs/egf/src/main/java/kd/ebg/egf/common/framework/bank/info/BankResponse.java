// Replacement for the gateway framework (kd.ebg.egf): the code and message a bank answered with, as a bank parser reads them.
package kd.ebg.egf.common.framework.bank.info;

import java.io.Serializable;

public class BankResponse implements Serializable {
    private String responseCode;
    private String responseMessage;

    public String getResponseCode() { return responseCode; }
    public void setResponseCode(String responseCode) { this.responseCode = responseCode; }
    public String getResponseMessage() { return responseMessage; }
    public void setResponseMessage(String responseMessage) { this.responseMessage = responseMessage; }
}
