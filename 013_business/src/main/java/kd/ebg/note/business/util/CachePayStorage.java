package kd.ebg.note.business.util;

import java.util.concurrent.TimeUnit;

import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class CachePayStorage {


    private static EBGLogger logger = EBGLogger.getInstance().getLogger(CachePayStorage.class);
    private static final String ebPrefix = "eb_pay_";
    private static final String CHECKED = "checked";

    /**
     * Returns true if the key is already held; otherwise it takes a 30-second lock. The get and
     * the put are separate calls, so only the caller whose put succeeds takes the lock.
     */
    public static boolean checkRepeat(String key) {
        boolean isRepeat;
        String value = CosmicCache.get(ebPrefix + key);
        isRepeat = !StringUtils.isEmpty(value) && CHECKED.equals(value);
        if (!isRepeat) {
            // putIfAbsent keeps an existing entry, and the expiry frees the lock if release is
            // never called.
            isRepeat = !CosmicCache.putIfAbsentWithExpire(ebPrefix + key, CHECKED, 30, TimeUnit.SECONDS);
        }
        if (!isRepeat) {
            logger.info("当前请求获取到防重锁：" + ebPrefix + key);
        } else {
            logger.info("防重锁已被占用：" + ebPrefix + key);
        }
        return isRepeat;
    }

    /**
     * Returns false instead of throwing when the cache removal fails.
     */
    public static boolean release(String key) {
        try {
            CosmicCache.cosmicCache.remove(ebPrefix + key);
            logger.info("当前请求释放防重锁：" + ebPrefix + key);
            return true;
        } catch (Exception e) {
            logger.error("清理付款请求的防重锁出错：" + e.getMessage());
            return false;
        }
    }
}
