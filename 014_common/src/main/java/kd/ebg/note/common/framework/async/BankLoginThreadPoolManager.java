package kd.ebg.note.common.framework.async;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.common.framework.frame.BankBundleManager;

/**
 * One thread pool per bank login, so a login never has more requests at its bank front-end than
 * the front-end allows. The pool is made on first use; its size is the system property
 * "<bankVersionID>_concurrentCount", else "<bankShortName>_concurrentCount" (BankBundleManager sets
 * these from ebservice.bank.concurrentCount), else DEFAULT_SIZE. Tasks beyond the size wait in the
 * pool's queue.
 */
public class BankLoginThreadPoolManager {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BankLoginThreadPoolManager.class);

    static final int DEFAULT_SIZE = 1;

    /**
     * Keyed by bankVersionID + "_" + bankLoginID; entries are never removed from this map.
     */
    private static final Map<String, ThreadPoolExecutor> pools = new ConcurrentHashMap<>();

    public static ThreadPoolExecutor getThreadPoolExecutor(String bankVersionID, String bankLoginID) {
        String key = bankVersionID + "_" + bankLoginID;
        // computeIfAbsent is atomic on ConcurrentHashMap, so concurrent first calls for one key
        // build exactly one pool.
        return pools.computeIfAbsent(key, k -> {
            int size = poolSize(bankVersionID);
            logger.info("创建银行登录线程池 {} , 并发数 {}", k, size);
            // Core size equals max size and the queue is unbounded, so at most size tasks run at
            // once and the rest wait, never rejected.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(), new NamedThreadFactory("bank-task-" + k));
            // Idle threads end after 60 seconds, so the pool of an unused login holds no threads.
            executor.allowCoreThreadTimeOut(true);
            return executor;
        });
    }

    private static int poolSize(String bankVersionID) {
        // Lookup order is the version property, then the short name as given, then the short name
        // lower-cased.
        Integer size = parse(System.getProperty(bankVersionID + "_concurrentCount"));
        if (size == null) {
            String shortName = null;
            try {
                shortName = BankBundleManager.getInstance().getBankShortName(bankVersionID);
            } catch (Exception e) {
                // no bank registry available: fall back to the default size
            }
            if (shortName != null) {
                size = parse(System.getProperty(shortName + "_concurrentCount"));
                if (size == null) {
                    size = parse(System.getProperty(shortName.toLowerCase() + "_concurrentCount"));
                }
            }
        }
        return size == null ? DEFAULT_SIZE : size;
    }

    /**
     * A positive integer, else null.
     */
    private static Integer parse(String value) {
        try {
            // Blank, non-numeric, zero and negative values all give null, so the next lookup is
            // tried.
            int n = Integer.parseInt(value == null ? "" : value.trim());
            return n > 0 ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, prefix + "-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM alive, so tasks still queued at exit are not run.
            thread.setDaemon(true);
            return thread;
        }
    }
}
