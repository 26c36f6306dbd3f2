/*
 * Runs echo tasks through the executor bean to check where each one runs. Sync tasks for different
 * bank logins run on different pool threads, direct calls run on the caller's thread, and async
 * calls return null. A failing task yields a null response, and afterwards the executor must be
 * free and hold no finished task ids. A plain BankRequest is refused before it runs.
 */
package kd.ebg.note.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.note.common.framework.async.BankTask;
import kd.ebg.note.common.framework.async.BankTaskResult;
import kd.ebg.note.common.framework.async.DefaultBankTaskExecutor;
import kd.ebg.note.common.framework.async.Status;
import kd.ebg.note.common.utils.SpringContextUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BankTaskExecutorTest {

    private DefaultBankTaskExecutor executor;

    @BeforeEach
    void start() {
        TestHost.start();
        executor = SpringContextUtil.getBean(DefaultBankTaskExecutor.class);
    }

    /**
     * The login id comes from the first character of the task id, so "a1" to "a4" share "login-a"
     * while "b1" gets "login-b"; the business sequence id is "biz-" plus the id.
     */
    private static BankTask task(String id, BankRequest request, Map<String, Object> params) {
        BankHeader header = new BankHeader();
        header.setBankVersionID("TEST_DC");
        header.setBankLoginID("login-" + id.charAt(0));
        request.setHeader(header);
        BankTask task = new BankTask();
        task.setId(id);
        task.setBizSeqID("biz-" + id);
        task.setRequest(request);
        task.setContext(EBContext.builder().customID(TestHost.TENANT).build());
        task.setParams(params);
        return task;
    }

    @Test
    void tasksRunOnTheirLoginsPoolAndReportStatus() throws Exception {
        EchoProcess.EchoRequest requestA = new EchoProcess.EchoRequest();
        BankTaskResult a = executor.syncInvoke(task("a1", requestA, new HashMap<>()));
        BankTaskResult b = executor.syncInvoke(task("b1", new EchoProcess.EchoRequest(), new HashMap<>()));
        // The echo response's bank batch sequence id carries login, thread name and tenant as
        // login@thread/tenant, and the checks below split it apart.
        String threadA = a.getResponse().getBankBatchSeqID();
        assertTrue(threadA.startsWith("login-a@") && threadA.endsWith("/" + TestHost.TENANT), threadA);
        // Comparing the part after "@" shows that the login-a and login-b tasks ran on different
        // threads.
        assertNotEquals(threadA.split("@")[1], b.getResponse().getBankBatchSeqID().split("@")[1]);
        // The executor copies the task's business sequence id into the request header's log field.
        assertEquals("biz-a1", requestA.getHeader().getLogBizSeqID());

        assertNull(executor.asyncInvoke(task("a2", new EchoProcess.EchoRequest(), new HashMap<>()), false));
        String direct = executor.directInvoke(task("a3", new EchoProcess.EchoRequest(), new HashMap<>()))
                .getResponse().getBankBatchSeqID();
        // The thread name between "@" and "/" equals the test's own thread, so directInvoke does
        // not hand the task to a pool.
        assertEquals(Thread.currentThread().getName(), direct.split("@")[1].split("/")[0]);

        Map<String, Object> fail = new HashMap<>();
        fail.put("fail", true);
        assertNull(executor.syncInvoke(task("a4", new EchoProcess.EchoRequest(), fail)).getResponse());
        // Gives the pool threads time to finish before the executor's status and task ids are
        // read.
        Thread.sleep(200);
        assertEquals(Status.FREE, executor.status());
        assertTrue(!executor.containsTaskId("a1") && !executor.containsTaskId("a4"));
    }

    @Test
    void aRequestNoProcessTakesIsRefused() {
        assertThrows(EBPreCheckException.class, () -> executor.syncInvoke(task("c1", new BankRequest(), new HashMap<>())));
    }
}
