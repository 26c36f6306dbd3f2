// Replacement for the gateway framework (kd.ebg.egf): what the gateway first parses a request's data into: the header, the batch id of the body and the log ids it adds.
package kd.ebg.egf.common.entity.base;

public class EBRequestEnhance {
    private EBHeader header;
    private Body body;
    private String logRequestSeqId;
    private String customId;
    private String logBizSeqId;

    public EBHeader getHeader() { return header; }
    public void setHeader(EBHeader header) { this.header = header; }
    public Body getBody() { return body; }
    public void setBody(Body body) { this.body = body; }
    public String getLogRequestSeqId() { return logRequestSeqId; }
    public void setLogRequestSeqId(String logRequestSeqId) { this.logRequestSeqId = logRequestSeqId; }
    public String getCustomId() { return customId; }
    public void setCustomId(String customId) { this.customId = customId; }
    public String getLogBizSeqId() { return logBizSeqId; }
    public void setLogBizSeqId(String logBizSeqId) { this.logBizSeqId = logBizSeqId; }

    /** The part of the body the gateway reads before the typed request is built. */
    public static class Body {
        private String batchSeqId;

        public String getBatchSeqId() { return batchSeqId; }
        public void setBatchSeqId(String batchSeqId) { this.batchSeqId = batchSeqId; }
    }
}
