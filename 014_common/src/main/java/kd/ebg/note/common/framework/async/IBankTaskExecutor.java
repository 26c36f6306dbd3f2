package kd.ebg.note.common.framework.async;

import java.util.concurrent.Future;

/**
 * Runs bank tasks, on the pool of the task's bank login or on the calling thread.
 */
public interface IBankTaskExecutor {

    /**
     * Returns the future when needResult, else null.
     */
    Future<BankTaskResult> asyncInvoke(BankTask bankTask, boolean needResult);

    /**
     * Returns the result itself rather than a future, so the caller waits for the task.
     */
    BankTaskResult syncInvoke(BankTask bankTask);

    BankTaskResult directInvoke(BankTask bankTask);

    boolean containsTaskId(String taskId);

    void removeTaskId(String taskId);

    /**
     * Current load of the executor: FREE, NORMAL or BUSY.
     */
    Status status();
}
