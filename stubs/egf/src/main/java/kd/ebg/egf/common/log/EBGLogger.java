// Replacement for the gateway framework (kd.ebg.egf): the gateway's logger, a thin layer over slf4j with a few named kinds of info line (request, response, index, monitor).
package kd.ebg.egf.common.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class EBGLogger {

    private static final EBGLogger INSTANCE = new EBGLogger(LoggerFactory.getLogger(EBGLogger.class));
    private static final Logger MONITOR = LoggerFactory.getLogger("ebg.monitor");

    private final Logger logger;

    private EBGLogger(Logger logger) {
        this.logger = logger;
    }

    public static EBGLogger getInstance() {
        return INSTANCE;
    }

    public EBGLogger getLogger(Class<?> clazz) {
        return new EBGLogger(LoggerFactory.getLogger(clazz));
    }

    public void info(String msg) {
        logger.info(msg);
    }

    public void info(String format, Object... args) {
        logger.info(format, args);
    }

    public void warn(String format, Object... args) {
        logger.warn(format, args);
    }

    public void error(String format, Object... args) {
        logger.error(format, args);
    }

    public void error(String msg, Throwable t) {
        logger.error(msg, t);
    }

    public void debug(String format, Object... args) {
        logger.debug(format, args);
    }

    /** An info line marked in the MDC as the message received from the client. */
    public void infoRequest(String format, Object... args) {
        typed("request", format, args);
    }

    /** An info line marked in the MDC as the answer sent to the client. */
    public void infoResponse(String format, Object... args) {
        typed("response", format, args);
    }

    /** An info line marking a step of the business flow. */
    public void infoIndex(String format, Object... args) {
        typed("index", format, args);
    }

    /** An info line for monitoring, written to the "ebg.monitor" logger. */
    public void monitorInfo(String format, Object... args) {
        MONITOR.info(format, args);
    }

    private void typed(String type, String format, Object... args) {
        String old = MDC.get("type");
        MDC.put("type", type);
        try {
            logger.info(format, args);
        } finally {
            if (old == null) {
                MDC.remove("type");
            } else {
                MDC.put("type", old);
            }
        }
    }
}
