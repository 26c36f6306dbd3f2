/*
 * Checks EventManager subscriptions. A once-handler fires only for the first emit, an
 * always-handler fires on every emit until cancel, and emitAsync eventually delivers to its
 * handler.
 */
package kd.ebg.note.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kd.ebg.note.common.core.event.EventManager;

import org.junit.jupiter.api.Test;

class EventManagerTest {

    @Test
    void onceAlwaysCancelAndAsync() throws InterruptedException {
        TestHost.start();
        EventManager events = EventManager.getInstance();
        // A copy-on-write list, so additions are safe whichever thread emit runs handlers on.
        List<String> seen = new CopyOnWriteArrayList<>();
        assertTrue(events.onOnce("t_once", p -> seen.add("once:" + p)));
        assertTrue(events.onAlways("t_always", p -> seen.add("always:" + p)));
        events.emit("t_once", "1");
        events.emit("t_once", "2");
        events.emit("t_always", "1");
        events.emit("t_always", "2");
        events.cancel("t_always");
        events.emit("t_always", "3");
        // The "2" sent to t_once and the "3" sent after cancel are both dropped, which leaves one
        // once entry and two always entries.
        assertEquals(List.of("once:1", "always:1", "always:2"), seen);

        CountDownLatch done = new CountDownLatch(1);
        events.onAlways("t_async", p -> done.countDown());
        events.emitAsync("t_async", "x");
        // The latch caps the wait for the async handler at five seconds; false means it never ran.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
