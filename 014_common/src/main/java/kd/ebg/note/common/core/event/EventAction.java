package kd.ebg.note.common.core.event;

/**
 * What to do when an event is emitted; params is the text the emitter passed (often JSON).
 */
@FunctionalInterface
public interface EventAction {

    /**
     * Runs on the caller's thread for emit and on the event thread for emitAsync. EventConsume
     * logs an Exception thrown here and does not pass it on.
     */
    void execute(String params);
}
