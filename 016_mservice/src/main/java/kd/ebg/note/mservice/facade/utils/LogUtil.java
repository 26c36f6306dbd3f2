/*
 * Writes service requests and responses to one fixed invocation logger. Each entry is a header
 * line followed by the object serialized to a single JSON line. The info and debug variants differ
 * only in log level.
 */
package kd.ebg.note.mservice.facade.utils;

import kd.ebg.egf.common.entity.service.EBBaseRequest;
import kd.ebg.egf.common.entity.service.EBServiceResponse;
import kd.ebg.egf.common.utils.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {


    /**
     * The fixed name lets logging configuration route these invocation records apart from
     * class-named loggers.
     */
    private static final String INVOKE_LOGGER_NAME = "com.kingdee.bos.invoke";
    private static Logger logger = LoggerFactory.getLogger(INVOKE_LOGGER_NAME);

    public static void infoRequest(EBBaseRequest request) {
        // The header means "record request data"; the JSON follows as a separate log entry.
        logger.info("记录请求数据");
        String requestStr = JsonUtil.toJsonLine(request);
        logger.info(requestStr);
    }

    public static void debugRequest(EBBaseRequest request) {
        logger.debug("记录请求数据");
        String requestStr = JsonUtil.toJsonLine(request);
        logger.debug(requestStr);
    }

    public static void infoResponse(EBServiceResponse response) {
        // The header means "record response data".
        logger.info("记录响应数据");
        String responseStr = JsonUtil.toJsonLine(response);
        logger.info(responseStr);
    }

    public static void debugResponse(EBServiceResponse response) {
        logger.debug("记录响应数据");
        String responseStr = JsonUtil.toJsonLine(response);
        logger.debug(responseStr);
    }
}
