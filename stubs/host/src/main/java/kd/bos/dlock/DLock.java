// Stand-in for the host platform (kd.bos): named lock, in-process (one permit per name, shared by every DLock of that name).
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

public class DLock {
    private static final Map<String, Semaphore> LOCKS = new ConcurrentHashMap<>();

    private final Semaphore permit;
    private boolean held;

    private DLock(String name) {
        this.permit = LOCKS.computeIfAbsent(name, k -> new Semaphore(1));
    }

    public static DLock create(String name, String description) {
        return new DLock(name);
    }

    /** Takes the lock without waiting; false when another holder has it. */
    public synchronized boolean tryLock() {
        if (!held) {
            held = permit.tryAcquire();
        }
        return held;
    }

    /** Releases the lock if this instance holds it; otherwise does nothing. */
    public synchronized void unlock() {
        if (held) {
            held = false;
            permit.release();
        }
    }
}
