// Replacement for the gateway framework (kd.ebg.egf): the shared cache, here an in-process map of text values with optional expiry.
package kd.ebg.egf.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class CosmicCache {

    public static final CosmicCache cosmicCache = new CosmicCache();

    private static final String REGION = "ebg_note:";

    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    private CosmicCache() {
    }

    /** Stores the value for ttlSeconds seconds, replacing any earlier value. */
    public void put(String key, String value, int ttlSeconds) {
        entries.put(key, new Entry(value, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(ttlSeconds)));
    }

    public void remove(String key) {
        entries.remove(key);
    }

    /** The value, or null when absent or expired. */
    public static String get(String key) {
        Entry e = cosmicCache.entries.get(key);
        if (e == null) {
            return null;
        }
        if (e.expired()) {
            cosmicCache.entries.remove(key, e);
            return null;
        }
        return e.value;
    }

    /** Stores the value without expiry unless a live value is there; true when stored. */
    public static boolean putIfAbsent(String key, String value) {
        return putIfAbsent(key, new Entry(value, Long.MAX_VALUE));
    }

    /** Stores the value for the given time unless a live value is there; true when stored. */
    public static boolean putIfAbsentWithExpire(String key, String value, long timeout, TimeUnit unit) {
        return putIfAbsent(key, new Entry(value, System.currentTimeMillis() + unit.toMillis(timeout)));
    }

    public static void delete(String key) {
        cosmicCache.entries.remove(key);
    }

    /** The key in the cache's own region, as used for locks named after a cache key. */
    public static String getParentKey(String key) {
        return REGION + key;
    }

    private static boolean putIfAbsent(String key, Entry entry) {
        boolean[] stored = {false};
        cosmicCache.entries.compute(key, (k, old) -> {
            if (old == null || old.expired()) {
                stored[0] = true;
                return entry;
            }
            return old;
        });
        return stored[0];
    }

    private static final class Entry {
        final String value;
        final long expireAt;

        Entry(String value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }

        boolean expired() {
            return System.currentTimeMillis() >= expireAt;
        }
    }
}
