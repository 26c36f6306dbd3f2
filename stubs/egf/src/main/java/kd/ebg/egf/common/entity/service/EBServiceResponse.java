// Replacement for the gateway framework (kd.ebg.egf): the outer web-API response envelope (code, message, data and its signature).
package kd.ebg.egf.common.entity.service;

public class EBServiceResponse {
    private String version;
    private String responseCode;
    private String responseMsg;
    private String data;
    private String signature;
    private String signAlgorithm;

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getResponseCode() { return responseCode; }
    public void setResponseCode(String responseCode) { this.responseCode = responseCode; }
    public String getResponseMsg() { return responseMsg; }
    public void setResponseMsg(String responseMsg) { this.responseMsg = responseMsg; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    public String getSignAlgorithm() { return signAlgorithm; }
    public void setSignAlgorithm(String signAlgorithm) { this.signAlgorithm = signAlgorithm; }
}
