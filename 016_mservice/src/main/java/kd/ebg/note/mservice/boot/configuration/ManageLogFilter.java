/*
 * Logback filter that accepts only events from loggers whose name starts with kd.ebg.note.manage
 * and denies all others, isolating the manage package's logs.
 */
package kd.ebg.note.mservice.boot.configuration;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

public class ManageLogFilter extends Filter<ILoggingEvent> {

    @Override
    public FilterReply decide(ILoggingEvent iLoggingEvent) {
        if(iLoggingEvent.getLoggerName().startsWith("kd.ebg.note.manage")){
            return FilterReply.ACCEPT;
        }
        return FilterReply.DENY;
    }
}
