// Stand-in for the host platform (kd.bos): an in-process fixed thread pool that runs each task with the submitter's RequestContext.
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

public class ThreadPool {
    private final ExecutorService executor;

    ThreadPool(String name, int nThreads) {
        AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(nThreads, r -> {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    public Future<?> submit(Runnable task) {
        RequestContext ctx = RequestContext.get();
        return executor.submit(() -> {
            RequestContext.set(ctx);
            try {
                task.run();
            } finally {
                RequestContext.set(null);
            }
        });
    }

    public <T> Future<T> submit(Callable<T> task) {
        RequestContext ctx = RequestContext.get();
        return executor.submit(() -> {
            RequestContext.set(ctx);
            try {
                return task.call();
            } finally {
                RequestContext.set(null);
            }
        });
    }
}
