// Replacement for the gateway framework (kd.ebg.egf): the outer web-API request envelope (tenant, time, business type, data and its signature).
package kd.ebg.egf.common.entity.service;

public class EBBaseRequest {
    private String customerID;
    private long timestamp;
    private String bizType;
    private String version;
    private String data;
    private String signature;
    private String signAlgorithm;

    public String getCustomerID() { return customerID; }
    public void setCustomerID(String customerID) { this.customerID = customerID; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public String getBizType() { return bizType; }
    public void setBizType(String bizType) { this.bizType = bizType; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    public String getSignAlgorithm() { return signAlgorithm; }
    public void setSignAlgorithm(String signAlgorithm) { this.signAlgorithm = signAlgorithm; }
}
