/*
 * Shared setup for this bank's tests. start boots the test host and, on its first call only,
 * launches the front-end stub and stores a login and an account that point at it. context and
 * header then build a call's context and request header for that account, and context reads the
 * stored account, so start must run first. awaitPayable and awaitReceivable poll the stored notes
 * of a batch until a check passes or the time runs out. The static front field is the only state,
 * and every test in the JVM shares it together with what it records.
 */
package kd.ebg.note.banks.ccb.dc;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.common.utils.SpringContextUtil;
import kd.ebg.note.mservice.TestHost;
import kd.ebg.note.stubs.front.ccb.CcbDcFront;

/**
 * The host's part for this bank's tests: the app started once, the front-end stand-in on a free port, a bank
 * login of this bank whose settings point at it and an account on that login.
 */
final class CcbDcTestSupport {

    static final String LOGIN = "CCB-DC-LOGIN";
    static final String ACC = "44050100000000005";
    static final String VERSION = "CCB_DC";
    /**
     * Set once by start and never reset, so notes and transaction codes recorded by one test
     * remain visible to later tests.
     */
    static CcbDcFront front;

    private CcbDcTestSupport() {
    }

    /**
     * Synchronized, with the null check, so the stub, login and account are created once even
     * under parallel test classes. TestHost.start is still called on every call.
     */
    static synchronized CcbDcFront start() throws IOException {
        TestHost.start();
        if (front == null) {
            // The stub's charset matches the "charset" login setting below, so messages encode and
            // decode the same way on both ends.
            front = new CcbDcFront("GB18030").start();
            Map<String, String> settings = new HashMap<>();
            settings.put("ip", "127.0.0.1");
            settings.put("exchangePort", String.valueOf(front.port()));
            settings.put("exchangeProtocol", "tcp");
            // The file proxy port points at the same stub port as message exchange, so one stub
            // serves both messages and file uploads (over http).
            settings.put("frontProxy_port", String.valueOf(front.port()));
            settings.put("frontProxyProtocol", "http");
            settings.put("timeout", "1");
            settings.put("charset", "GB18030");
            settings.put("CUST_ID", "GD4400000000001");
            settings.put("USER_ID", "WLPT01");
            settings.put("PASSWORD", "111111");
            // Today's date as eight digits, year then month then day, so it changes from one run
            // day to the next.
            settings.put("TEST_DATE", LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
            TestHost.storeLoginSettings(TestHost.TENANT, LOGIN, settings);
            TestHost.storeAccount(TestHost.TENANT, ACC, LOGIN, VERSION);
        }
        return front;
    }

    /** The context the handler sets before a method runs. */
    static EBContext context(String bizName, String subBizName) {
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(TestHost.TENANT)
                .bankLoginID(LOGIN).bankVersionID(VERSION).bizName(bizName).subBizName(subBizName).build();
        context.setBankAcnt(SpringContextUtil.getBean(BankAcntRepository.class).findByAccNoAndCustomID(ACC, TestHost.TENANT));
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

    static BigDecimal amount(String text) {
        return new BigDecimal(text);
    }

    /** Waits (at most 20 s) until every stored payable note of the batch passes the check. */
    static List<NotePayableInfo> awaitPayable(String batchSeqId, Predicate<NotePayableInfo> done) throws InterruptedException {
        return await(() -> NotePayableInfoService.getInstance().selectByBatchSeqID(batchSeqId), done);
    }

    static List<NoteReceivableInfo> awaitReceivable(String batchSeqId, Predicate<NoteReceivableInfo> done) throws InterruptedException {
        return await(() -> NoteReceivableInfoService.getInstance().selectByBatchSeqID(batchSeqId), done);
    }

    /**
     * True when status equals the ID of none of the given states. Example: a note whose status is
     * SUBMITED's ID gives false for left(status, SUBMITED). With no states given, the result is
     * always true.
     */
    static boolean left(int status, PaymentState... states) {
        for (PaymentState state : states) {
            if (state.getId() == status) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads once, then again every 100 ms while the deadline (20 000 ms ahead) has not passed and
     * the list is empty or some item fails done. An empty list never counts as finished. On
     * timeout the last read is returned as is, so callers must still assert on it.
     */
    private static <T> List<T> await(java.util.function.Supplier<List<T>> read, Predicate<T> done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        List<T> infos = read.get();
        while (System.currentTimeMillis() < end && (infos.isEmpty() || !infos.stream().allMatch(done))) {
            Thread.sleep(100);
            infos = read.get();
        }
        return infos;
    }
}
