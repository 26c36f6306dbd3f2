// Replacement for the gateway framework (kd.ebg.egf): limits how many bank calls use one bank login's front-end at once, in this process (the login's setting "leaseNum", 1 when none).
package kd.ebg.egf.common.framework.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class FEPAccessUtil {
    private static final Map<String, Semaphore> SEMAPHORES = new ConcurrentHashMap<>();
    private static final long WAIT_MINUTES = 3;

    /** Waits (up to 3 minutes) for a permit of the bank login; give it back with release. */
    public static FEPAccess access(String bankVersionID, String bankLoginID) {
        String key = RequestContextUtils.getCustomId() + "_" + bankVersionID + "_" + bankLoginID;
        Semaphore semaphore = SEMAPHORES.computeIfAbsent(key, k -> new Semaphore(leaseNum(), true));
        try {
            if (!semaphore.tryAcquire(WAIT_MINUTES, TimeUnit.MINUTES)) {
                throw EBExceiptionUtil.serviceException("The bank front-end of login " + bankLoginID + " stayed busy, try again later.");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw EBExceiptionUtil.serviceException(e);
        }
        return new FEPAccess(key, semaphore);
    }

    public static void release(FEPAccess access) {
        if (access != null) {
            access.release();
        }
    }

    private static int leaseNum() {
        String value = RequestContextUtils.getBankParameterValue("leaseNum");
        try {
            return value == null ? 1 : Math.max(1, Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
