/*
 * Hands out fixed thread pools cached by a key made from the custom ID, the current request's
 * account ID, the bank login ID and an operation type. Receivable and payable note pools share one
 * map, and query pools share another. Each getter creates and stores a pool the first time its key
 * is asked for, then returns whatever the map holds for that key.
 */
package kd.ebg.note.business.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

public class EBThreadPools {
    private static final String EB = "eb";
    private static final Map<String, ThreadPool> payThreadPools = new ConcurrentHashMap<>(50);
    private static final Map<String, ThreadPool> queryPayThreadPools = new ConcurrentHashMap<>(50);

    /**
     * The account ID comes from the current thread's RequestContext, so the same custom ID and
     * login under two accounts get separate pools; for example "c1", account "a1", "b1" and "note"
     * give "eb_c1_a1_b1_note".
     */
    private static String getParentKey(String customId, String bankLoginId, String type) {
        String accountId = RequestContext.get().getAccountId();
        return  new StringBuilder().append(EB).append('_').append(customId).append('_').append(accountId).append('_').append(bankLoginId)
                .append('_').append(type).toString();
    }


    public static ThreadPool getNoteReceivable(String customID, String bankLoginId) {
        String key = getParentKey(customID, bankLoginId, "note");
        if (!payThreadPools.containsKey(key)) {
            try {
                ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "note");
                payThreadPools.put(key, pool);
            } catch (RuntimeException e) {
                //创建失败时忽略，返回映射中已有的线程池
            }
        }
        // If creation threw and no pool was stored earlier, this returns null.
        return payThreadPools.get(key);
    }
    public static ThreadPool getQueryNoteReceivable(String customID, String bankLoginId) {
        String key = getParentKey(customID, bankLoginId, "queryNote");
        if (!queryPayThreadPools.containsKey(key)) {
            // Unlike the receivable getter, a creation failure here reaches the caller.
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "note");
            queryPayThreadPools.put(key, pool);
        }
        return queryPayThreadPools.get(key);
    }

    public static ThreadPool getNotePayable(String customID, String bankLoginId) {
        // The "notePayable" suffix keeps these keys apart from the receivable keys in the shared
        // payThreadPools map.
        String key = getParentKey(customID, bankLoginId, "notePayable");
        if (!payThreadPools.containsKey(key)) {
            try {
                ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "note");
                payThreadPools.put(key, pool);
            } catch (RuntimeException e) {
                //创建失败时忽略，返回映射中已有的线程池
            }
        }
        return payThreadPools.get(key);
    }
    public static ThreadPool getQueryNotePayable(String customID, String bankLoginId) {
        // The "queryNotePayable" suffix likewise separates these keys from receivable query keys
        // in queryPayThreadPools.
        String key = getParentKey(customID, bankLoginId, "queryNotePayable");
        if (!queryPayThreadPools.containsKey(key)) {
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "note");
            queryPayThreadPools.put(key, pool);
        }
        return queryPayThreadPools.get(key);
    }

}
