/*
 * Cache-backed duplicate guards whose keys carry the eb_queryPay_ prefix. Each check method
 * returns true at once when the key already holds "checked". Otherwise it tries
 * putIfAbsentWithExpire and reports a repeat only if that put fails, so of two callers that both
 * pass the get, just one obtains the key. checkRepeat holds the key for 30 seconds and
 * checkRepeatQuery for 4 minutes. releaseKey deletes the key before it expires.
 */
package kd.ebg.note.business.util;

import java.util.concurrent.TimeUnit;

import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.utils.string.StringUtils;

public class CacheQueryPayStorage {

    private static final String ebPrefix = "eb_queryPay_";
    private static final String CHECKED = "checked";

    public static boolean checkRepeat(String key) {
        boolean isRepeat;
        String value = CosmicCache.get(ebPrefix + key);
        isRepeat = !StringUtils.isEmpty(value) && CHECKED.equals(value);
        if (!isRepeat) {
            isRepeat = !CosmicCache.putIfAbsentWithExpire(ebPrefix + key, CHECKED, 30, TimeUnit.SECONDS);
        }
        return isRepeat;
    }

    public static boolean checkRepeatQuery(String key) {
        boolean isRepeat;
        String value = CosmicCache.get(ebPrefix + key);
        isRepeat = !StringUtils.isEmpty(value) && CHECKED.equals(value);
        if (!isRepeat) {
            isRepeat = !CosmicCache.putIfAbsentWithExpire(ebPrefix + key, CHECKED, 4, TimeUnit.MINUTES);
        }
        return isRepeat;
    }

    public static void releaseKey(String key) {
        CosmicCache.delete(ebPrefix + key);
    }

}
