/*
 * Logback filter that denies events from loggers named with the aqap, receipt or note prefixes,
 * both the *_message names and the kd.ebg.* packages, and accepts all others, the reverse of the
 * accept-list filters in this package.
 */
package kd.ebg.note.mservice.boot.configuration;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

public class CosmicLogFilter extends Filter<ILoggingEvent> {

    @Override
    public FilterReply decide(ILoggingEvent iLoggingEvent) {
        if(iLoggingEvent.getLoggerName().startsWith("aqap_message")||iLoggingEvent.getLoggerName().startsWith("kd.ebg.aqap")
        ||iLoggingEvent.getLoggerName().startsWith("receipt_message")||iLoggingEvent.getLoggerName().startsWith("kd.ebg.receipt")
        ||iLoggingEvent.getLoggerName().startsWith("note_message")||iLoggingEvent.getLoggerName().startsWith("kd.ebg.note")){
            return FilterReply.DENY;
        }
        return FilterReply.ACCEPT;
    }
}
