/*
 * Sets up this bank's tests and lets them call the four 013 methods (notePayable,
 * queryNotePayable, noteReceivable, queryNoteReceivable) the way the handler does. Call start once
 * before everything else: it starts the host and, the first time, the front, and stores the login
 * settings and accounts A, B and C. pay and receive build a request, run the method under a fresh
 * context, then poll storage with await until every note has a status. queryPay and queryReceive
 * run the query method and wait until each unfinished record has been rewritten. They then run it
 * once more and return its answer. waitingForB chains these calls through issue, accept and
 * receive.
 */
package kd.ebg.note.banks.bocom.dc.service;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.note.business.notePayable.NotePayableMethod;
import kd.ebg.note.business.notePayable.QueryNotePayableMethod;
import kd.ebg.note.business.noteReceivable.NoteReceivableMethod;
import kd.ebg.note.business.noteReceivable.QueryNoteReceivableMethod;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableBody;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableDetail;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableBody;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableDetail;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableRequest;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableBody;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableDetail;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableRequest;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.common.utils.SpringContextUtil;
import kd.ebg.note.mservice.TestHost;
import kd.ebg.note.stubs.front.bocom.BocomFront;

/**
 * The host's part for this bank's tests: the app started once, the front-end stand-in, a bank login pointing at
 * it with three accounts (drawer A, payee B, endorsee C), and the 013 methods called as the handler calls them.
 */
final class Bocom {

    static final String VERSION = "BOCOM_DC";
    static final String LOGIN = "BOCOM-T-LOGIN";
    static final String A = "3100000001";
    static final String B = "3100000002";
    static final String C = "3100000003";
    /**
     * Set once by start and shared by every test in the JVM.
     */
    static BocomFront front;
    /**
     * Counter behind batch. Both are guarded by the class lock through synchronized.
     */
    private static int batches;

    private Bocom() {
    }

    /**
     * synchronized together with the null check means the front starts, and the settings and
     * accounts are stored, only once per JVM, however many test classes call start. TestHost.start
     * is still called on every call.
     */
    static synchronized void start() throws Exception {
        TestHost.start();
        if (front == null) {
            front = BocomFront.start();
            Map<String, String> settings = new HashMap<>();
            settings.put("ip", "127.0.0.1");
            settings.put("exchangePort", String.valueOf(front.port()));
            settings.put("exchangeProtocol", "http");
            settings.put("charset", "GBK");
            settings.put("timeout", "1");
            settings.put("corp_no", "C0001");
            settings.put("user_no", "U01");
            // The login points at the front's local port over http with GBK, so every request made
            // under LOGIN reaches this front.
            TestHost.storeLoginSettings(TestHost.TENANT, LOGIN, settings);
            for (String acc : new String[]{A, B, C}) {
                TestHost.storeAccount(TestHost.TENANT, acc, LOGIN, VERSION);
            }
        }
    }

    /** A batch id no other run in this JVM uses. */
    static synchronized String batch(String prefix) {
        // Example: currentTimeMillis ending in 12345 on the third call gives "BC-issue-12345-3".
        // The counter keeps two calls in the same millisecond apart, and the time part varies
        // between runs.
        return "BC-" + prefix + "-" + System.currentTimeMillis() % 100000 + "-" + ++batches;
    }

    /** The context the handler sets before the method runs. */
    static EBContext context(String acc, String subBizName) {
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(TestHost.TENANT)
                .bankLoginID(LOGIN).bankVersionID(VERSION).subBizName(subBizName).build();
        // Looks up the account stored by start. This needs start to have run first for acc under
        // the same tenant.
        context.setBankAcnt(SpringContextUtil.getBean(BankAcntRepository.class).findByAccNoAndCustomID(acc, TestHost.TENANT));
        // Also set as the current context, as the handler does, for code that reads it from there
        // instead of from the argument.
        EBContext.setContext(context);
        return context;
    }

    static EBHeader header(String acc, String bizType, String subBizType) {
        EBHeader header = new EBHeader();
        header.setBizType(bizType);
        header.setSubBizType(subBizType);
        header.setAccNo(acc);
        header.setCustomId(TestHost.TENANT);
        header.setCurrency("CNY");
        // Each header gets the current time as its request time.
        header.setRequestTime(System.currentTimeMillis());
        return header;
    }

    /** A payable note from A to B; billNo and the sub-range only when the note exists already. */
    static NotePayableDetail payable(String batch, int i, String amount, String billNo, String isNewECDS) {
        NotePayableDetail detail = new NotePayableDetail();
        detail.setDetailSeqID(batch + "-" + i);
        detail.setAmount(new BigDecimal(amount));
        detail.setDraftType("AC01");
        // The due date is always six months from today. The payee is always B, with fixed acceptor
        // data.
        detail.setDueDate(LocalDate.now().plusMonths(6));
        detail.setTransferFlag("EM00");
        detail.setPayeeAccNo(B);
        detail.setPayeeAccName("乙公司");
        detail.setPayeeBankName("某某银行上海分行");
        detail.setPayeeCnapsCode("102290000001");
        detail.setAcceptorAccNo("9900000001");
        detail.setAcceptorAccName("承兑银行");
        detail.setAcceptorBankName("承兑银行总行");
        detail.setAcceptorBankCnaps("301290000007");
        detail.setDesc("货款" + i);
        detail.setBillNo(billNo);
        detail.setIsNewECDS(isNewECDS);
        return detail;
    }

    /** notePayable for A, then waits until the bank task has stored an answer for every note. */
    static List<NotePayableInfo> pay(String batch, String subBizType, List<NotePayableDetail> details) throws Exception {
        NotePayableBody body = new NotePayableBody();
        body.setBatchSeqId(batch);
        body.setDetails(details);
        body.setTotalCount(details.size());
        // Example: three notes of 1000.00 give a total of "3000.00". toPlainString avoids exponent
        // notation.
        body.setTotalAmount(details.stream().map(NotePayableDetail::getAmount).reduce(BigDecimal.ZERO, BigDecimal::add).toPlainString());
        NotePayableRequest request = new NotePayableRequest();
        request.setHeader(header(A, "notePayable", subBizType));
        request.setBody(body);
        new NotePayableMethod().executeClientRequest(request, context(A, "notePayable"));
        // await only polls, up to 10 s. An empty result passes at once, because allMatch is true
        // for an empty stream.
        return await(() -> NotePayableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().allMatch(i -> i.getStatus() >= PaymentState.SUBMITED.getId()));
    }

    /** queryNotePayable for the batch; after the bank query task has stored its answer, the method's answer. */
    static List<QueryNotePayableDetail> queryPay(String batch) throws Exception {
        return queryPay(batch, null);
    }

    /** The same with the caller's query type (reserved1): "unittest" syncs again a batch synced a moment ago. */
    static List<QueryNotePayableDetail> queryPay(String batch, String reserved1) throws Exception {
        // Records the update times of notes not yet in a final state. Notes that are already
        // SUCCESS or FAIL are left out so they cannot hold up the wait.
        List<LocalDateTime> before = NotePayableInfoService.getInstance().selectByBatchSeqID(batch).stream()
                .filter(i -> i.getStatus() != PaymentState.SUCCESS.getId() && i.getStatus() != PaymentState.FAIL.getId())
                .map(NotePayableInfo::getUpdateTime).toList();
        QueryNotePayableBody body = new QueryNotePayableBody();
        body.setBatchSeqId(batch);
        body.setReserved1(reserved1);
        QueryNotePayableRequest request = new QueryNotePayableRequest();
        request.setHeader(header(A, "queryNotePayable", "queryNotePayable"));
        request.setBody(body);
        new QueryNotePayableMethod().executeClientRequest(request, context(A, "queryNotePayable"));
        // Waits until no record still shows one of the recorded times, meaning each unfinished
        // note was written again. If nothing was unfinished, the wait ends at once.
        await(() -> NotePayableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().noneMatch(i -> before.contains(i.getUpdateTime())));
        // Runs the method a second time so that the answer returned is built after the stored
        // records were updated.
        return new QueryNotePayableMethod().executeClientRequest(request, context(A, "queryNotePayable")).getBody().getDetails();
    }

    /** A receivable detail for a note this account holds or must sign. */
    static NoteReceivableDetail receivable(String batch, int i, String billNo, String isNewECDS) {
        NoteReceivableDetail detail = new NoteReceivableDetail();
        detail.setDetailSeqID(batch + "-" + i);
        detail.setBillNo(billNo);
        // Every receivable uses the fixed counter amount 1000.00, the same amount waitingForB
        // issues.
        detail.setOppAmount("1000.00");
        detail.setDraftType("AC01");
        detail.setTransferFlag("EM00");
        detail.setIsNewECDS(isNewECDS);
        detail.setDesc("收票" + i);
        return detail;
    }

    /** noteReceivable for acc, then waits until the bank task has stored an answer for every note. */
    static List<NoteReceivableInfo> receive(String acc, String batch, String subBizType, List<NoteReceivableDetail> details) throws Exception {
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batch);
        body.setDetails(details);
        body.setTotalCount(details.size());
        // Adds up oppAmount. new BigDecimal throws if a detail's oppAmount is null or not a
        // number.
        body.setTotalAmount(details.stream().map(d -> new BigDecimal(d.getOppAmount())).reduce(BigDecimal.ZERO, BigDecimal::add).toPlainString());
        NoteReceivableRequest request = new NoteReceivableRequest();
        request.setHeader(header(acc, "noteReceivable", subBizType));
        request.setBody(body);
        new NoteReceivableMethod().executeClientRequest(request, context(acc, "noteReceivable"));
        return await(() -> NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().allMatch(i -> i.getStatus() >= PaymentState.SUBMITED.getId()));
    }

    /** queryNoteReceivable for the batch; after the bank query task has stored its answer, the method's answer. */
    static List<NoteReceivableDetail> queryReceive(String acc, String batch) throws Exception {
        return queryReceive(acc, batch, null);
    }

    /** The same with the caller's query type (reserved1): "unittest" syncs again a batch synced a moment ago. */
    static List<NoteReceivableDetail> queryReceive(String acc, String batch, String reserved1) throws Exception {
        List<LocalDateTime> before = NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch).stream()
                .filter(i -> i.getStatus() != PaymentState.SUCCESS.getId() && i.getStatus() != PaymentState.FAIL.getId())
                .map(NoteReceivableInfo::getUpdateTime).toList();
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batch);
        body.setReserved1(reserved1);
        QueryNoteReceivableRequest request = new QueryNoteReceivableRequest();
        request.setHeader(header(acc, "queryNoteReceivable", "queryNoteReceivable"));
        request.setBody(body);
        // Same two-pass approach as queryPay: the first call, then a wait for rewritten records,
        // then a second call whose answer is returned.
        new QueryNoteReceivableMethod().executeClientRequest(request, context(acc, "queryNoteReceivable"));
        await(() -> NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().noneMatch(i -> before.contains(i.getUpdateTime())));
        return new QueryNoteReceivableMethod().executeClientRequest(request, context(acc, "queryNoteReceivable")).getBody().getDetails();
    }

    /** Notes A issued to B, accepted and presented to B for receipt: their bill numbers (and sub-ranges). */
    static List<QueryNotePayableDetail> waitingForB(String isNewECDS, int count) throws Exception {
        // Issues count notes of 1000.00 in one batch, then syncs them so each has a bill number.
        String issue = batch("issue");
        List<NotePayableDetail> notes = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            notes.add(payable(issue, i, "1000.00", null, isNewECDS));
        }
        pay(issue, "remit_register", notes);
        List<QueryNotePayableDetail> issued = queryPay(issue);
        // Accept must come before receive. Each step gets a fresh batch id, is sent, and is synced
        // before the next step starts.
        for (String step : new String[]{"remit_accept", "remit_receive"}) {
            String batch = batch(step);
            List<NotePayableDetail> again = new ArrayList<>();
            for (QueryNotePayableDetail note : issued) {
                // Numbered from 1 like the issue batch. Each detail copies the bill number and
                // start and end numbers from the issued note.
                NotePayableDetail detail = payable(batch, again.size() + 1, "1000.00", note.getBillNo(), isNewECDS);
                detail.setStartNo(note.getStartNo());
                detail.setEndNo(note.getEndNo());
                again.add(detail);
            }
            pay(batch, step, again);
            queryPay(batch);
        }
        // Returns the details from the issue sync, so their values are the ones from that point,
        // before accept and receive.
        return issued;
    }

    /**
     * Reads every 50 ms until done holds or 10 s have passed. It then returns the last value read
     * even if done is still false, so the caller's assertions report the failure.
     */
    static <T> T await(Supplier<T> read, java.util.function.Predicate<T> done) {
        long end = System.currentTimeMillis() + 10_000;
        T value = read.get();
        while (!done.test(value) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it, and keeps polling until the
                // deadline.
                Thread.currentThread().interrupt();
            }
            value = read.get();
        }
        // Throws NullPointerException if the final read returned null.
        return Objects.requireNonNull(value);
    }
}
