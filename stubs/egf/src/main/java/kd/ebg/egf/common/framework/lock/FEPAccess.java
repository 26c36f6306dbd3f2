// Replacement for the gateway framework (kd.ebg.egf): one permit to use a bank login's front-end, as given by FEPAccessUtil.access.
package kd.ebg.egf.common.framework.lock;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public class FEPAccess {
    private final String key;
    private final Semaphore semaphore;
    private final AtomicBoolean held = new AtomicBoolean(true);

    FEPAccess(String key, Semaphore semaphore) {
        this.key = key;
        this.semaphore = semaphore;
    }

    public String getKey() {
        return key;
    }

    /** Gives the permit back once; later calls do nothing. */
    void release() {
        if (held.compareAndSet(true, false)) {
            semaphore.release();
        }
    }
}
