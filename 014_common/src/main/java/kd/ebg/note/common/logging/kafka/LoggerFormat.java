package kd.ebg.note.common.logging.kafka;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.ThrowableProxyUtil;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns a log event into the map that is sent as JSON: time, level, logger, thread, message, the
 * MDC and, when there is one, the exception.
 */
public class LoggerFormat {

    /**
     * DateTimeFormatter is immutable and thread-safe, so one shared instance serves all events.
     * Times are shown in the JVM's default zone.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
            .withZone(ZoneId.systemDefault());

    public Map<String, Object> convert(ILoggingEvent event) {
        // Insertion order is kept, so the JSON fields come out in the order they are put here.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("time", TIME_FORMAT.format(Instant.ofEpochMilli(event.getTimeStamp())));
        // String.valueOf turns a missing level into "null" instead of failing.
        map.put("level", String.valueOf(event.getLevel()));
        map.put("logger", event.getLoggerName());
        map.put("thread", event.getThreadName());
        map.put("message", event.getFormattedMessage());
        Map<String, String> mdc = event.getMDCPropertyMap();
        // Always present: an absent MDC becomes an empty map, and a present one is copied into a
        // new map.
        map.put("MDC", mdc == null ? new HashMap<>() : new HashMap<>(mdc));
        // The key is absent, not null, for events without a throwable.
        if (event.getThrowableProxy() != null) {
            map.put("exception", ThrowableProxyUtil.asString(event.getThrowableProxy()));
        }
        return map;
    }
}
