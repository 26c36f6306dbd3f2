package kd.ebg.note.common.core.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * Holds the actions registered per event key: at most one action that runs on every emit and one
 * that runs on the next emit only.
 */
@Component
public class EventRegistry {

    /**
     * With ConcurrentHashMap, emits and registrations can run at the same time without locking. It
     * rejects null keys and null actions with NullPointerException.
     */
    private final Map<String, EventAction> onceActions = new ConcurrentHashMap<>();
    private final Map<String, EventAction> alwaysActions = new ConcurrentHashMap<>();

    /**
     * False when the key already has a one-time action; the earlier one is kept.
     */
    public boolean onOnce(String key, EventAction action) {
        return onceActions.putIfAbsent(key, action) == null;
    }

    /**
     * False when the key already has a lasting action; the earlier one is kept.
     */
    public boolean onAlways(String key, EventAction action) {
        return alwaysActions.putIfAbsent(key, action) == null;
    }

    /**
     * Removes both actions of the key.
     */
    public void cancel(String key) {
        // The two removes are separate steps, so an emit running at the same moment may still get
        // the lasting action.
        onceActions.remove(key);
        alwaysActions.remove(key);
    }

    /**
     * Package-private, so code outside this package cannot read or take actions.
     */
    EventAction getAlways(String key) {
        return alwaysActions.get(key);
    }

    /**
     * Removes and returns the one-time action, so only one emit can run it.
     */
    EventAction takeOnce(String key) {
        return onceActions.remove(key);
    }
}
