// Replacement for the gateway framework (kd.ebg.egf): a bank job run on a thread pool: runs doBiz and then clears the thread's EBContext.
package kd.ebg.egf.common.framework.task;

import java.util.concurrent.Callable;

import kd.ebg.egf.common.context.EBContext;

public abstract class AbstractTask implements Callable<Object> {

    public abstract Object doBiz();

    @Override
    public Object call() {
        try {
            return doBiz();
        } finally {
            EBContext.destroy();
        }
    }
}
