// Replacement for the gateway framework (kd.ebg.egf): header of a client request and of its response (business type, account, tenant, times, log ids).
package kd.ebg.egf.common.entity.base;

public class EBHeader {
    private String bizType;
    private String subBizType;
    private String operationName;
    private String accNo;
    private String customId;
    private String bankVersion;
    private String bankLoginID;
    private String currency;
    private Long requestTime;
    private Long responseTime;
    private String extData;
    private String bizSeqID;
    private String requestSeqID;
    private String logBizSeqID;
    private String logRequestSeqID;
    private String identificationCode;
    private String clientName;
    private String clientVersion;

    public String getBizType() { return bizType; }
    public void setBizType(String bizType) { this.bizType = bizType; }
    public String getSubBizType() { return subBizType; }
    public void setSubBizType(String subBizType) { this.subBizType = subBizType; }
    public String getOperationName() { return operationName; }
    public void setOperationName(String operationName) { this.operationName = operationName; }
    public String getAccNo() { return accNo; }
    public void setAccNo(String accNo) { this.accNo = accNo; }
    public String getCustomId() { return customId; }
    public void setCustomId(String customId) { this.customId = customId; }
    public String getBankVersion() { return bankVersion; }
    public void setBankVersion(String bankVersion) { this.bankVersion = bankVersion; }
    public String getBankLoginID() { return bankLoginID; }
    public void setBankLoginID(String bankLoginID) { this.bankLoginID = bankLoginID; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public Long getRequestTime() { return requestTime; }
    public void setRequestTime(Long requestTime) { this.requestTime = requestTime; }
    public Long getResponseTime() { return responseTime; }
    public void setResponseTime(Long responseTime) { this.responseTime = responseTime; }
    public String getExtData() { return extData; }
    public void setExtData(String extData) { this.extData = extData; }
    public String getBizSeqID() { return bizSeqID; }
    public void setBizSeqID(String bizSeqID) { this.bizSeqID = bizSeqID; }
    public String getRequestSeqID() { return requestSeqID; }
    public void setRequestSeqID(String requestSeqID) { this.requestSeqID = requestSeqID; }
    public String getLogBizSeqID() { return logBizSeqID; }
    public void setLogBizSeqID(String logBizSeqID) { this.logBizSeqID = logBizSeqID; }
    public String getLogRequestSeqID() { return logRequestSeqID; }
    public void setLogRequestSeqID(String logRequestSeqID) { this.logRequestSeqID = logRequestSeqID; }
    public String getIdentificationCode() { return identificationCode; }
    public void setIdentificationCode(String identificationCode) { this.identificationCode = identificationCode; }
    public String getClientName() { return clientName; }
    public void setClientName(String clientName) { this.clientName = clientName; }
    public String getClientVersion() { return clientVersion; }
    public void setClientVersion(String clientVersion) { this.clientVersion = clientVersion; }
}
