/*
 * Shared setup for the dc tests. start() starts TestHost on every call. Only on the first call it
 * also starts PabFront, stores a login whose settings point at the front's local port, and stores
 * one account bound to that login and the "PAB_DC" version. context and header build the EBContext
 * and EBHeader a business method receives for that tenant, login and account. await polls the
 * store until a batch settles.
 */
package kd.ebg.note.banks.pab.dc;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.note.common.utils.SpringContextUtil;
import kd.ebg.note.mservice.TestHost;
import kd.ebg.note.stubs.front.pab.PabFront;

/**
 * The app started once, the PAB front-end stand-in on a free port, and a bank login pointing at it with an
 * account on that login, as the handler would find them before a business method runs.
 */
final class PabDcTestHost {

    static final String LOGIN = "PAB-DC-LOGIN";
    static final String ACC = "11014500000001";
    /**
     * Null until the first start, then reused by every later call, so the front's received log
     * accumulates across tests.
     */
    private static PabFront front;

    private PabDcTestHost() {
    }

    /**
     * Synchronized so that concurrent first calls start only one front and store the settings
     * once.
     */
    static synchronized PabFront start() {
        TestHost.start();
        if (front == null) {
            try {
                front = PabFront.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Map<String, String> settings = new HashMap<>();
            settings.put("ip", "127.0.0.1");
            // The port is the one the front actually bound, read after it started.
            settings.put("exchangePort", String.valueOf(front.port()));
            settings.put("exchangeProtocol", "TCP");
            settings.put("charset", "GBK");
            settings.put("EnterpriseCode", "00901079800000018000");
            settings.put("OperatorCode", "00001");
            TestHost.storeLoginSettings(TestHost.TENANT, LOGIN, settings);
            TestHost.storeAccount(TestHost.TENANT, ACC, LOGIN, "PAB_DC");
        }
        return front;
    }

    /** The context the handler sets before the method runs. */
    static EBContext context(String bizName, String subBizName) {
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(TestHost.TENANT)
                .bankLoginID(LOGIN).bankVersionID("PAB_DC").bizName(bizName).subBizName(subBizName).build();
        // Reads the account stored by start, so start must run before context.
        context.setBankAcnt(SpringContextUtil.getBean(BankAcntRepository.class).findByAccNoAndCustomID(ACC, TestHost.TENANT));
        // Also installed as the current context, besides being returned.
        EBContext.setContext(context);
        return context;
    }

    static EBHeader header(String bizType, String subBizType) {
        EBHeader header = new EBHeader();
        header.setBizType(bizType);
        header.setSubBizType(subBizType);
        header.setAccNo(ACC);
        header.setCustomId(TestHost.TENANT);
        header.setCurrency("CNY");
        header.setRequestTime(System.currentTimeMillis());
        return header;
    }

    /** Polls the store (bounded) until every stored note of the batch passes the check; gives them. */
    static <T> List<T> await(Supplier<List<T>> stored, Predicate<T> done) {
        // Deadline 20 s from now; with 100 ms sleeps that is roughly 200 polls.
        long end = System.currentTimeMillis() + 20_000;
        List<T> infos = stored.get();
        // An empty result keeps polling, so a batch with nothing stored fails at the deadline
        // instead of passing with no rows.
        while (infos.isEmpty() || !infos.stream().allMatch(done)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not settled in time: " + infos);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an IllegalStateException wrapping it.
                throw new IllegalStateException(e);
            }
            infos = stored.get();
        }
        return infos;
    }
}
