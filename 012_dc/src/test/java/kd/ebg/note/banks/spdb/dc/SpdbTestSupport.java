/*
 * Gives the SPDB_DC tests one shared setup. front() starts the host and, on its first call, one
 * SpdbFront that the static field then keeps for the rest of the JVM. login() points a bank login
 * at that front's two ports on loopback and stores an account under it. context() builds the
 * EBContext for that account and installs it, and header() builds the matching request header.
 * Call login() before context() for the same accNo, because context() reads the account row that
 * login() stored.
 */
package kd.ebg.note.banks.spdb.dc;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.note.common.utils.SpringContextUtil;
import kd.ebg.note.mservice.TestHost;
import kd.ebg.note.stubs.front.spdb.SpdbFront;

/**
 * What the SPDB_DC tests share: the started app, one front-end stand-in for the JVM, bank logins pointing at it
 * (each with a masterIds of its own) with an account on each, and the context the handler would build.
 */
final class SpdbTestSupport {

    static final String VERSION = "SPDB_DC";
    private static SpdbFront front;

    private SpdbTestSupport() {
    }

    /**
     * synchronized, so tests running in parallel cannot both see a null field and start two
     * fronts. TestHost.start() runs on every call, not only the first.
     */
    static synchronized SpdbFront front() {
        TestHost.start();
        if (front == null) {
            try {
                front = SpdbFront.start();
            } catch (IOException e) {
                // The field stays null when start fails, so the next call tries again. Callers do
                // not have to declare IOException.
                throw new UncheckedIOException(e);
            }
        }
        return front;
    }

    /** A bank login on the stand-in and an account (with this name) on it. */
    static void login(String bankLoginId, String accNo, String masterId, String accName) {
        SpdbFront front = front();
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("ip", "127.0.0.1");
        // Both ports are read from the running front, so the settings match whatever ports it was
        // given.
        settings.put("exchangePort", String.valueOf(front.port()));
        settings.put("signPort", String.valueOf(front.signPort()));
        // Each login gets its own masterIds value, so tests can keep several logins apart on the
        // same front.
        settings.put("masterIds", masterId);
        settings.put("exchangeProtocol", "http");
        settings.put("signProtocol", "http");
        settings.put("timeout", "1");
        settings.put("charset", "GBK");
        TestHost.storeLoginSettings(TestHost.TENANT, bankLoginId, settings);
        TestHost.storeAccount(TestHost.TENANT, accNo, bankLoginId, VERSION);
        // The row that storeAccount just wrote is loaded again by account number and tenant, with
        // only acc_no selected, so that name and cnaps can be set on it. The save writes the row
        // back.
        DynamicObject acnt = BusinessDataServiceHelper.loadSingle(BankAcntRepository.ENTITY, "acc_no",
                new QFilter[]{new QFilter("acc_no", "=", accNo), new QFilter("custom_id", "=", TestHost.TENANT)});
        acnt.set("acc_name", accName);
        acnt.set("cnaps", "310290000013");
        SaveServiceHelper.save(new DynamicObject[]{acnt});
    }

    /** The context the handler sets before the 013 method runs. */
    static EBContext context(String bankLoginId, String accNo, String bizName, String subBizName) {
        // The tenant context is set first; the repository lookup below runs under it.
        TestHost.context(TestHost.TENANT);
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(TestHost.TENANT)
                .bankLoginID(bankLoginId).bankVersionID(VERSION).bizName(bizName).subBizName(subBizName).build();
        // The account comes from the repository, so login() must already have stored accNo for
        // this tenant.
        context.setBankAcnt(SpringContextUtil.getBean(BankAcntRepository.class).findByAccNoAndCustomID(accNo, TestHost.TENANT));
        // Installed as the current context, so code that calls EBContext.getContext() sees this
        // login, version and business name.
        EBContext.setContext(context);
        return context;
    }

    static EBHeader header(String accNo, String bizType, String subBizType) {
        EBHeader header = new EBHeader();
        header.setBizType(bizType);
        header.setSubBizType(subBizType);
        header.setAccNo(accNo);
        header.setCustomId(TestHost.TENANT);
        header.setCurrency("CNY");
        header.setRequestTime(System.currentTimeMillis());
        return header;
    }

    /** Polls until the value passes (30 s at most). */
    static <T> T waitFor(String what, Supplier<T> value, Predicate<T> done) {
        // The deadline is 30,000 ms from now. The value is checked before any sleep, so an
        // already-finished value returns at once; otherwise polling runs every 100 ms, about 300
        // times at most.
        long end = System.currentTimeMillis() + 30_000;
        T current = value.get();
        while (!done.test(current)) {
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop; the message shows the last value seen.
                fail("timed out waiting for " + what + ": " + current);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the test is failed, so callers further up
                // can still see the interrupt.
                Thread.currentThread().interrupt();
                fail(e);
            }
            current = value.get();
        }
        return current;
    }
}
