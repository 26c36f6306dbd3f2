/*
 * Logback filter that accepts only events whose logger name starts with bank_message and denies
 * the rest, so an appender using it records bank message logs alone.
 */
package kd.ebg.note.mservice.boot.configuration;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

import org.springframework.stereotype.Component;

@Component
public class BankLogFilter extends Filter<ILoggingEvent> {

    @Override
    public FilterReply decide(ILoggingEvent iLoggingEvent) {
        if(iLoggingEvent.getLoggerName().startsWith("bank_message")){
            return FilterReply.ACCEPT;
        }
        return FilterReply.DENY;
    }
}
