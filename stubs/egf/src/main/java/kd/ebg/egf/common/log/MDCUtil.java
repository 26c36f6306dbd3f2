// Replacement for the gateway framework (kd.ebg.egf): puts the request context's ids into the slf4j MDC so log lines carry them, and clears them again.
package kd.ebg.egf.common.log;

import kd.ebg.egf.common.context.EBContext;

import org.slf4j.MDC;

public final class MDCUtil {

    private static final String[] BANK_KEYS = {"bankVersionID", "bankLoginID", "loggerBankNo"};
    private static final String[] BUSINESS_KEYS = {"customerID", "bizName", "subBizName", "bizSeqID", "requestSeqID",
            "logBizSeqID", "logRequestSeqID", "loggerBatchNo", "loggerDetailNo", "type", "bussiness_type", "bizLogType"};

    private MDCUtil() {
    }

    /** From the context of the current thread; nothing when there is none. */
    public static void initMDC() {
        EBContext context = EBContext.getContext();
        if (context != null) {
            initMDC(context);
        }
    }

    public static void initMDC(EBContext context) {
        put("customerID", context.getCustomID());
        put("bankVersionID", context.getBankVersionID());
        put("bankLoginID", context.getBankLoginID());
        put("bizName", context.getBizName());
        put("subBizName", context.getSubBizName());
        put("bizSeqID", context.getBizSeqID());
        put("requestSeqID", context.getRequestSeqID());
        put("logBizSeqID", context.getLogBizSeqID());
        put("logRequestSeqID", context.getLogRequestSeqID());
        put("loggerBatchNo", context.getLoggerBatchNo());
        put("loggerDetailNo", context.getLoggerDetailNo());
        put("loggerBankNo", context.getLoggerBankNo());
        put("type", context.getType());
    }

    public static void initBizLogMDC(BizLogType type) {
        MDC.put("bizLogType", type.name());
    }

    public static void clearBankMDC() {
        for (String key : BANK_KEYS) {
            MDC.remove(key);
        }
    }

    public static void clearBussinessMDC() {
        clearBankMDC();
        for (String key : BUSINESS_KEYS) {
            MDC.remove(key);
        }
    }

    private static void put(String key, String value) {
        if (value == null) {
            MDC.remove(key);
        } else {
            MDC.put(key, value);
        }
    }
}
