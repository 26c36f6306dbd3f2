// Replacement for the gateway framework (kd.ebg.egf): the request context of the current thread (who asks, which bank login and version, the sequence ids), built with a builder.
package kd.ebg.egf.common.context;

import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.codeless.CodeLess;

public class EBContext {

    private static final ThreadLocal<EBContext> CONTEXT = new ThreadLocal<>();

    private long createTime;
    private String customID;
    private String bankVersionID;
    private String bankLoginID;
    private BankAcnt bankAcnt;
    private String bizName;
    private String subBizName;
    private String bizSeqID;
    private String requestSeqID;
    private String logBizSeqID;
    private String logRequestSeqID;
    private String loggerBatchNo;
    private String loggerDetailNo;
    private String loggerBankNo;
    private String type;
    private String processFlag;
    private Throwable throwableAfterSend;
    private String exceptionMsg;
    private CodeLess codeLess;
    private IConnection connection;
    private String bankRequestSeq;

    public static Builder builder() {
        return new Builder();
    }

    /** The context of this thread, or null when none is set. */
    public static EBContext getContext() {
        return CONTEXT.get();
    }

    public static void setContext(EBContext context) {
        CONTEXT.set(context);
    }

    public static void destroy() {
        CONTEXT.remove();
    }

    /** Resets what one bank exchange leaves behind (the process stage and any failure after sending). */
    public static void initParameter() {
        EBContext context = CONTEXT.get();
        if (context != null) {
            context.processFlag = null;
            context.throwableAfterSend = null;
            context.exceptionMsg = null;
        }
    }

    /** The "charset" setting of the context's bank login (RequestContextUtils' default when it has none). */
    public String getCharsetName() {
        String charset = RequestContextUtils.getBankParameterValue(customID, bankLoginID, "charset");
        return charset == null || charset.trim().isEmpty() ? RequestContextUtils.DEFAULT_CHARSET : charset.trim();
    }

    /** The "proxyType" setting of the context's bank login; null when the bank is reached directly. */
    public String getProxyType() {
        String proxyType = RequestContextUtils.getBankParameterValue(customID, bankLoginID, "proxyType");
        return proxyType == null || proxyType.trim().isEmpty() ? null : proxyType.trim();
    }

    /** The settings of the context's bank login. */
    public IParameter getParameter() {
        return RequestContextUtils.getParameter();
    }

    /** A serial number for the message sent to the bank, made once per context. */
    public String getBankRequestSeq() {
        if (bankRequestSeq == null) {
            bankRequestSeq = Sequence.genSequence();
        }
        return bankRequestSeq;
    }

    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public String getCustomID() { return customID; }
    public void setCustomID(String customID) { this.customID = customID; }
    public String getBankVersionID() { return bankVersionID; }
    public void setBankVersionID(String bankVersionID) { this.bankVersionID = bankVersionID; }
    public String getBankLoginID() { return bankLoginID; }
    public void setBankLoginID(String bankLoginID) { this.bankLoginID = bankLoginID; }
    public BankAcnt getBankAcnt() { return bankAcnt; }
    public void setBankAcnt(BankAcnt bankAcnt) { this.bankAcnt = bankAcnt; }
    public BankAcnt getAcnt() { return bankAcnt; }
    public String getBizName() { return bizName; }
    public void setBizName(String bizName) { this.bizName = bizName; }
    public String getSubBizName() { return subBizName; }
    public void setSubBizName(String subBizName) { this.subBizName = subBizName; }
    public String getBizSeqID() { return bizSeqID; }
    public void setBizSeqID(String bizSeqID) { this.bizSeqID = bizSeqID; }
    public String getRequestSeqID() { return requestSeqID; }
    public void setRequestSeqID(String requestSeqID) { this.requestSeqID = requestSeqID; }
    public String getLogBizSeqID() { return logBizSeqID; }
    public void setLogBizSeqID(String logBizSeqID) { this.logBizSeqID = logBizSeqID; }
    public String getLogRequestSeqID() { return logRequestSeqID; }
    public void setLogRequestSeqID(String logRequestSeqID) { this.logRequestSeqID = logRequestSeqID; }
    public String getLoggerBatchNo() { return loggerBatchNo; }
    public void setLoggerBatchNo(String loggerBatchNo) { this.loggerBatchNo = loggerBatchNo; }
    public String getLoggerDetailNo() { return loggerDetailNo; }
    public void setLoggerDetailNo(String loggerDetailNo) { this.loggerDetailNo = loggerDetailNo; }
    public String getLoggerBankNo() { return loggerBankNo; }
    public void setLoggerBankNo(String loggerBankNo) { this.loggerBankNo = loggerBankNo; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getProcessFlag() { return processFlag; }
    public void setProcessFlag(String processFlag) { this.processFlag = processFlag; }
    public Throwable getThrowableAfterSend() { return throwableAfterSend; }
    public void setThrowableAfterSend(Throwable throwableAfterSend) { this.throwableAfterSend = throwableAfterSend; }
    public String getExceptionMsg() { return exceptionMsg; }
    public void setExceptionMsg(Throwable e) { this.exceptionMsg = e == null ? null : String.valueOf(e.getMessage()); }
    public CodeLess getCodeLess() { return codeLess; }
    public void setCodeLess(CodeLess codeLess) { this.codeLess = codeLess; }
    public IConnection getConnection() { return connection; }
    public void setConnection(IConnection connection) { this.connection = connection; }

    public static class Builder {
        private final EBContext c = new EBContext();

        public Builder createTime(long v) { c.createTime = v; return this; }
        public Builder customID(String v) { c.customID = v; return this; }
        public Builder bankVersionID(String v) { c.bankVersionID = v; return this; }
        public Builder bankLoginID(String v) { c.bankLoginID = v; return this; }
        public Builder bankAcnt(BankAcnt v) { c.bankAcnt = v; return this; }
        public Builder bizName(String v) { c.bizName = v; return this; }
        public Builder subBizName(String v) { c.subBizName = v; return this; }
        public Builder bizSeqID(String v) { c.bizSeqID = v; return this; }
        public Builder requestSeqID(String v) { c.requestSeqID = v; return this; }
        public Builder logBizSeqID(String v) { c.logBizSeqID = v; return this; }
        public Builder logRequestSeqID(String v) { c.logRequestSeqID = v; return this; }
        public Builder loggerBatchNo(String v) { c.loggerBatchNo = v; return this; }
        public Builder loggerDetailNo(String v) { c.loggerDetailNo = v; return this; }
        public Builder loggerBankNo(String v) { c.loggerBankNo = v; return this; }

        public EBContext build() { return c; }
    }
}
