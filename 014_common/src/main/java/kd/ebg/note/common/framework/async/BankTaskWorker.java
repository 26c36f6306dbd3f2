/*
 * Runs one bank task as a Callable, either on a pool thread or on the caller's own thread. It
 * stamps the task's business sequence id onto the request header, installs the task's EBContext on
 * the running thread, and hands the request, context and params to the given IProcess. The outcome
 * is packed into a BankTaskResult. Any exception is logged and swallowed, so the caller then gets
 * a result whose response, context and params were never set. Whatever happens, the task id is
 * released from the Spring-managed DefaultBankTaskExecutor and the thread's earlier context is put
 * back.
 */
package kd.ebg.note.common.framework.async;

import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.common.utils.SpringContextUtil;

public class BankTaskWorker implements Callable<BankTaskResult> {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankTaskWorker.class);
    private IProcess process;
    private BankTask task;

    /**
     * Both collaborators are required: a null for either makes the Guava check throw
     * IllegalArgumentException, after the fields have already been assigned.
     */
    public BankTaskWorker(IProcess process, BankTask task) {
        this.process = process;
        this.task = task;
        Preconditions.checkArgument(Objects.nonNull(process), ResManager.loadKDString("process 不能为 null", "BankTaskWorker_0", "ebg-note-common"));
        Preconditions.checkArgument(Objects.nonNull(task), ResManager.loadKDString("task 不能为 null", "BankTaskWorker_1", "ebg-note-common"));
    }

    @Override
    public BankTaskResult call() throws Exception {
        BankTaskResult result = new BankTaskResult();
        // Captured before the task context is installed so that the finally block can restore it;
        // this matters when directInvoke runs the worker on the caller's own thread.
        EBContext previousContext = EBContext.getContext();
        try {
            BankRequest request = task.getRequest();
            request.getHeader().setLogBizSeqID(task.getBizSeqID());
            EBContext context = task.getContext();
            Map<String, Object> params = task.getParams();
            Preconditions.checkArgument(Objects.nonNull(request), ResManager.loadKDString("request 不能为 null", "BankTaskWorker_2", "ebg-note-common"));
            Preconditions.checkArgument(Objects.nonNull(context), ResManager.loadKDString("context 不能为 null", "BankTaskWorker_3", "ebg-note-common"));

            BankHeader header = request.getHeader();
            Preconditions.checkArgument(Objects.nonNull(header), ResManager.loadKDString("request.header 不能为 null", "BankTaskWorker_4", "ebg-note-common"));
            String bankVersionID = null;
            String bankLoginID = null;
            if (header != null) {
                bankVersionID = header.getBankVersionID();
                bankLoginID = header.getBankLoginID();
            }

            //在执行线程中设置任务上下文
            EBContext.setContext(context);
            logger.info("开始执行 银行异步任务 bankVersionID:{} , bankLoginID:{}", bankVersionID, bankLoginID);
            EBBankResponse response = process.execute(request, context, params);
            // A null from the process is replaced by an empty response, so a run that completes
            // normally always yields a non-null response.
            result.setResponse(null == response ? new EBBankResponse() : response);
            result.setContext(context);
            result.setParams(task.getParams());
        } catch (Exception e) {
            logger.error("异步执行异常", e);
        } finally {
            // The task id is released whether or not the task succeeded, which keeps status()
            // counts from growing on failures. The thread's previous context is restored, or cleared
            // if it had none, so a pooled thread does not carry it into the next task.
            SpringContextUtil.getBean(DefaultBankTaskExecutor.class).removeTaskId(task.getId());
            if (previousContext != null) {
                EBContext.setContext(previousContext);
            } else {
                EBContext.destroy();
            }
        }
        return result;
    }
}
