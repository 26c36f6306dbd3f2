/*
 * Holds, for each bank login ID, the route to a session token and a pause after each request.
 * getToken and checkTokenValid are synchronized on the instance and delegate to one LoginImpl,
 * which keeps the token in a shared cache. unavailableRelease sleeps interval milliseconds (5000
 * by default) only when BankBusinessConfig.has5sInterval() is true.
 */
package kd.ebg.note.banks.boc.net.service.login;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.boc.net.BankBusinessConfig;

/**
 * <pre>
 *    中行单笔登录
 *
 * </pre>
 */
public class LoginAccess {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(LoginAccess.class);
    private long interval;
    private String key;
    private LoginImpl impl;
    private AtomicInteger currentCount;

    private Semaphore semaphore;
    private int maxPermit;

    public LoginAccess(String key) {
        this.interval = 5000L;
        this.currentCount = new AtomicInteger(0);
        this.impl = new LoginImpl();
        this.key = key;
        log.info(key + ":" + interval + "(ms).");
        if (BankBusinessConfig.has5sInterval()) {
            maxPermit = 1;
        } else {
            maxPermit = 5;
        }
    }

    public String getKey() {
        return key;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Under the test login ID the literal "test" is returned without touching LoginImpl or the
     * cache.
     */
    public synchronized String getToken() {
        if ("test".equals(EBContext.getContext().getBankLoginID()))//test
            return "test";
        return this.impl.getToken();
    }

    public synchronized void checkTokenValid(String rspCode)
    {
        // Only B107 and 1033 clear the token; other codes, including null, leave it as it is.
        if ("B107".equals(rspCode) || "1033".equals(rspCode)) {
            this.impl.setTokenInvalid();
        }
    }

    public void unavailableRelease() {
        if (BankBusinessConfig.has5sInterval()) {
            sleepQuietly();
        }
    }

    private void sleepQuietly() {
        try {
            log.info("开始 sleep 5秒");
            // An interruption or any other exception is swallowed, so the caller can continue
            // before the full interval has passed.
            Thread.sleep(this.interval);
        } catch (Exception ignored) {

        }
    }
}
