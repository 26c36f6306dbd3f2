/*
 * Accepts bank tasks, resolves each to an IProcess through ProcessFactory, and runs it via
 * BankTaskWorker. asyncInvoke runs it on a thread pool kept per bankVersionID and bankLoginID,
 * syncInvoke runs it on that pool and blocks for the result, and directInvoke runs it on the
 * calling thread. Every path adds the task id to a shared concurrent set before the worker starts,
 * and the worker's finally block removes it, so the set tracks tasks in flight. status() grades
 * load from that set's size alone, and futures are kept by id only when a result is wanted.
 */
package kd.ebg.note.common.framework.async;

import com.google.common.base.Preconditions;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.krpc.common.utils.ConcurrentHashSet;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.common.framework.async.utils.ProcessFactory;

import org.springframework.stereotype.Component;

@Component
public class DefaultBankTaskExecutor implements IBankTaskExecutor {

    EBGLogger log = EBGLogger.getInstance().getLogger(DefaultBankTaskExecutor.class);

    private static final String runningTaskCount = "application.executor.running";
    private static final String totalTaskCount = "application.executor.total";

    private ConcurrentHashMap<String, Future<BankTaskResult>> runningTasks;

    /**
     * Ids of tasks accepted and not yet finished; these ids are the only input to status().
     */
    private ConcurrentHashSet<String> taskIds;
    /**
     * Incremented by syncInvoke and directInvoke; asyncInvoke on its own does not touch it.
     */
    private AtomicInteger totalCount = new AtomicInteger();

    public DefaultBankTaskExecutor() {
        this.runningTasks = new ConcurrentHashMap(20);
        this.taskIds = new ConcurrentHashSet(20);
    }
    /**
     * Checks the task, its id, request and request header, then picks the process for the request.
     * A failed check throws IllegalArgumentException before any pool is touched or the id is
     * recorded, and ProcessFactory throws its own pre-check exception when no process fits.
     */
    private IProcess preCheck(BankTask bankTask) {
        String id = bankTask.getId();
        Preconditions.checkArgument(Objects.nonNull(bankTask), ResManager.loadKDString("提交的异步任务不能为null", "DefaultBankTaskExecutor_0", "ebg-note-common"));
        Preconditions.checkArgument(Objects.nonNull(id), ResManager.loadKDString("提交的异步任务唯一id，不能为空", "DefaultBankTaskExecutor_1", "ebg-note-common"));
        Preconditions.checkArgument(Objects.nonNull(bankTask.getRequest()), ResManager.loadKDString("提交的异步任务,具体请求不能为null", "DefaultBankTaskExecutor_2", "ebg-note-common"));

        BankRequest request = bankTask.getRequest();
        Preconditions.checkArgument(Objects.nonNull(request),
                ResManager.loadKDString("request 为null", "DefaultBankTaskExecutor_3", "ebg-note-common"));
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()),
                    ResManager.loadKDString("request.header 为null", "DefaultBankTaskExecutor_4", "ebg-note-common"));
        }
        IProcess process = ProcessFactory.getInstance().getProcess(request);

        Preconditions.checkArgument(Objects.nonNull(process),
                ResManager.loadKDString("process 为null", "DefaultBankTaskExecutor_5", "ebg-note-common"));

        return process;
    }


    @Override
    public Future<BankTaskResult> asyncInvoke(BankTask bankTask, boolean needResult) {
        IProcess process = preCheck(bankTask);
        String id = bankTask.getId();
        BankRequest request = bankTask.getRequest();
        String bankLoginID = request.getHeader().getBankLoginID();
        String bankVersionID = request.getHeader().getBankVersionID();
        log.info("校验成功，准备获取线程池");
        //获取针对单个登录用户的线程池
        ThreadPoolExecutor executor = BankLoginThreadPoolManager.getThreadPoolExecutor(bankVersionID, bankLoginID);

        // The id is recorded before submit, so the worker's removal always comes after it.
        taskIds.add(id);
        Future<BankTaskResult> resultFuture = executor.submit(new BankTaskWorker(process, bankTask));
        log.info("提交成功");
        // With needResult false the future is neither stored nor returned, so the caller cannot
        // wait on the outcome or see it; the id still counts toward status() until the worker
        // ends.
        if (needResult) {
            runningTasks.put(id, resultFuture);
            return resultFuture;
        } else {
            //什么也不做，返回null
            return null;
        }
    }

    @Override
    public BankTaskResult syncInvoke(BankTask bankTask) {
        totalCount.incrementAndGet();
        // Asks for the future and then blocks this thread until the pooled worker returns;
        // interruption or a failure carried by the future is rethrown as a service exception.
        Future<BankTaskResult> resultFuture = asyncInvoke(bankTask, true);
        if (Objects.nonNull(resultFuture)) {
            try {
                return resultFuture.get();
            } catch (InterruptedException | ExecutionException e) {
                log.warn("同步调用等待结果过程中异常", e);
                throw EBExceiptionUtil.serviceException(e);
            }
        }
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("实现错误，调用后没返回 Future ",
                "DefaultBankTaskExecutor_6", "ebg-note-common"));
    }

    /**
     * 不通过线程池，直接在当前线程进行
     */
    @Override
    public BankTaskResult directInvoke(BankTask bankTask) {
        totalCount.incrementAndGet();
        IProcess process = preCheck(bankTask);
        String id = bankTask.getId();
        taskIds.add(id);
        BankTaskWorker worker = new BankTaskWorker(process, bankTask);
        try {
            // The worker itself removes the id and restores or clears this thread's EBContext, so
            // no cleanup is needed here.
            return worker.call();
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }


    @Override
    public boolean containsTaskId(String taskId) {
        return taskIds.contains(taskId);
    }

    @Override
    public void removeTaskId(String taskId) {
        taskIds.remove(taskId);
        if (!runningTasks.isEmpty() && runningTasks.containsKey(taskId)) {
            runningTasks.remove(taskId);
        }
    }

    @Override
    public Status status() {
        // Thresholds on tasks in flight: 0 to 4 is FREE, 5 to 19 is NORMAL, and 20 or more is
        // BUSY; for example, 7 pending ids give NORMAL.
        if (taskIds.size() < 5)
            return Status.FREE;
        if (taskIds.size() < 20)
            return Status.NORMAL;
        return Status.BUSY;
    }



}
