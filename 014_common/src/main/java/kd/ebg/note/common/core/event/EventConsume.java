package kd.ebg.note.common.core.event;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kd.ebg.egf.common.log.EBGLogger;

import org.springframework.stereotype.Component;

/**
 * Runs the actions registered for an event: the lasting one, then the one-time one (which is
 * removed). An action that throws is logged and does not stop the other.
 */
@Component
public class EventConsume {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(EventConsume.class);

    private final EventRegistry eventRegistry;
    /**
     * A single daemon thread runs async events one at a time, in submit order. It does not keep
     * the JVM alive, so tasks still queued at exit never run.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ebg-note-event");
        thread.setDaemon(true);
        return thread;
    });

    public EventConsume(EventRegistry eventRegistry) {
        this.eventRegistry = eventRegistry;
    }

    /**
     * Runs the actions on the calling thread.
     */
    public void emit(String key, String params) {
        run(key, eventRegistry.getAlways(key), params);
        // takeOnce removes the action before it runs. If the action calls onOnce for this key
        // again, the new action waits for the next emit.
        run(key, eventRegistry.takeOnce(key), params);
    }

    /**
     * Runs the actions on the event thread, in the order the events were emitted. The one-time
     * action is taken now, so a later emit cannot run it again.
     */
    public void emitAsync(String key, String params) {
        // Both actions are read on the caller's thread before queueing. A cancel or a new
        // registration made after this call does not change what the queued task runs.
        EventAction always = eventRegistry.getAlways(key);
        EventAction once = eventRegistry.takeOnce(key);
        executor.execute(() -> {
            run(key, always, params);
            run(key, once, params);
        });
    }

    /**
     * A null action does nothing, so a key with only one kind of action, or none, emits without
     * error.
     */
    private void run(String key, EventAction action, String params) {
        if (action == null) {
            return;
        }
        try {
            action.execute(params);
        } catch (Exception e) {
            logger.error("事件 " + key + " 处理异常", e);
        }
    }
}
