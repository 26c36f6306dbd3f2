/*
 * Shared setup and request helpers for the 007_dc tests. start calls TestHost.start every time,
 * but it creates the front, the login settings, the three accounts and the codeless configs only
 * once. context and header build what the handler would set. pay and receive send a batch, and
 * queryPayable and queryReceivable query one; each then polls the stored rows through await until
 * the bank task has written its answer. A query helper compares update times from before and after
 * its call, so it must follow a send of the same batch; the note builders give the details these
 * calls need.
 */
package kd.ebg.note.banks.citic.dc;

import static org.junit.jupiter.api.Assertions.fail;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.framework.frame.Sequence;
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
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableRequest;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.common.utils.SpringContextUtil;
import kd.ebg.note.mservice.TestHost;
import kd.ebg.note.stubs.front.citic.CiticFront;

/**
 * What the 007_dc tests share: the started app, the CITIC front-end stand-in, a bank login pointing at it with
 * accounts on it, the codeless configs, and the business requests run the way the handler runs them.
 */
final class CiticBank {
    static final String LOGIN = "CITIC-DC-LOGIN";
    static final String VERSION = "CITIC_DC";
    /** Our accounts: a drawer, the payee of its notes and the acceptor (all on the CITIC login). */
    static final String DRAWER = "7112010182600081";
    static final String PAYEE = "7112010182600082";
    static final String ACCEPTOR = "7112010182600083";
    static final String USER = "CITICUSER01";
    /**
     * Created once, under the class lock in start; null until the first start.
     */
    private static CiticFront front;

    private CiticBank() {
    }

    /**
     * synchronized, so tests that start at once still create one front and store the login,
     * accounts and configs once; later calls return the same front.
     */
    static synchronized CiticFront start() throws Exception {
        TestHost.start();
        if (front == null) {
            front = CiticFront.start();
            Map<String, String> settings = new HashMap<>();
            settings.put("ip", "127.0.0.1");
            // The login points at the port the front listens on, on the local host.
            settings.put("exchangePort", String.valueOf(front.port()));
            settings.put("exchangeProtocol", "HTTP");
            settings.put("timeout", "1");
            settings.put("charset", "GBK");
            settings.put("username", USER);
            TestHost.storeLoginSettings(TestHost.TENANT, LOGIN, settings);
            // All three accounts are bound to the one login and version, so context can find any
            // of them by its account number.
            for (String acc : new String[]{DRAWER, PAYEE, ACCEPTOR}) {
                TestHost.storeAccount(TestHost.TENANT, acc, LOGIN, VERSION);
            }
            CiticCodeless.store();
        }
        return front;
    }

    /** The context the handler sets before the 013 method runs. */
    static EBContext context(String bizName, String subBizName, String accNo) {
        // The tenant context is set first, before the bank account is looked up below.
        TestHost.context(TestHost.TENANT);
        // Each call draws fresh biz and request sequences, so every request gets its own ids.
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(TestHost.TENANT)
                .bankLoginID(LOGIN).bankVersionID(VERSION).bizName(bizName).subBizName(subBizName)
                .bizSeqID(Sequence.gen18Sequence()).requestSeqID(Sequence.genSequence()).build();
        // Finds the account row for accNo and the tenant. The accounts start stores are DRAWER,
        // PAYEE and ACCEPTOR.
        context.setBankAcnt(SpringContextUtil.getBean(BankAcntRepository.class).findByAccNoAndCustomID(accNo, TestHost.TENANT));
        // Also set as the current context, so code reading EBContext's current context sees this
        // one.
        EBContext.setContext(context);
        return context;
    }

    static EBHeader header(String bizType, String subBizType, String accNo) {
        EBHeader header = new EBHeader();
        header.setBizType(bizType);
        header.setSubBizType(subBizType);
        header.setAccNo(accNo);
        header.setCustomId(TestHost.TENANT);
        header.setCurrency("CNY");
        header.setRequestTime(System.currentTimeMillis());
        return header;
    }

    /** notePayable from the given account; waits until the async bank task has stored what the bank answered. */
    static List<NotePayableInfo> pay(String subBizType, String batch, String accNo, List<NotePayableDetail> notes) throws Exception {
        // Summed from a two-decimal zero, so an empty list gives "0.00", and 1000.00 plus 2500.50
        // gives "3500.50".
        BigDecimal total = notes.stream().map(NotePayableDetail::getAmount).reduce(new BigDecimal("0.00"), BigDecimal::add);
        NotePayableBody body = new NotePayableBody();
        body.setBatchSeqId(batch);
        body.setDetails(notes);
        body.setTotalCount(notes.size());
        body.setTotalAmount(total.toPlainString());
        NotePayableRequest request = new NotePayableRequest();
        request.setHeader(header("notePayable", subBizType, accNo));
        request.setBody(body);
        new NotePayableMethod().executeClientRequest(request, context("notePayable", subBizType, accNo));
        // Waits until every row has left INITIAL, PACKAGED and SUBMITTING.
        return await(() -> NotePayableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().allMatch(i -> sent(i.getStatus())));
    }

    /** queryNotePayable (reserved1 "unittest", the acceptance-test switch); waits until the sync task has stored its result. */
    static List<NotePayableInfo> queryPayable(String batch, String accNo) throws Exception {
        // A snapshot in row order: null for rows already SUCCESS or FAIL, their update time for
        // the rest. The call below must move the update time of each of the rest.
        List<LocalDateTime> before = NotePayableInfoService.getInstance().selectByBatchSeqID(batch).stream()
                .map(i -> settled(i.getStatus()) ? null : i.getUpdateTime()).toList();
        QueryNotePayableBody body = new QueryNotePayableBody();
        body.setBatchSeqId(batch);
        body.setReserved1("unittest");
        QueryNotePayableRequest request = new QueryNotePayableRequest();
        request.setHeader(header("queryNotePayable", "queryNotePayable", accNo));
        request.setBody(body);
        new QueryNotePayableMethod().executeClientRequest(request, context("queryNotePayable", "queryNotePayable", accNo));
        // The query counts as done once changed sees a new update time on every row that was open.
        return await(() -> NotePayableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> changed(before, infos.stream().map(NotePayableInfo::getUpdateTime).toList()));
    }

    static List<NoteReceivableInfo> receive(String subBizType, String batch, String accNo, List<NoteReceivableDetail> notes) throws Exception {
        // oppAmount is a string, so each amount is parsed before summing; the total is printed as
        // in pay.
        BigDecimal total = notes.stream().map(n -> new BigDecimal(n.getOppAmount())).reduce(new BigDecimal("0.00"), BigDecimal::add);
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batch);
        body.setDetails(notes);
        body.setTotalCount(notes.size());
        body.setTotalAmount(total.toPlainString());
        NoteReceivableRequest request = new NoteReceivableRequest();
        request.setHeader(header("noteReceivable", subBizType, accNo));
        request.setBody(body);
        new NoteReceivableMethod().executeClientRequest(request, context("noteReceivable", subBizType, accNo));
        return await(() -> NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().allMatch(i -> sent(i.getStatus())));
    }

    static List<NoteReceivableInfo> queryReceivable(String batch, String accNo) throws Exception {
        // Same snapshot as in queryPayable, over the receivable rows.
        List<LocalDateTime> before = NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch).stream()
                .map(i -> settled(i.getStatus()) ? null : i.getUpdateTime()).toList();
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batch);
        body.setReserved1("unittest");
        QueryNoteReceivableRequest request = new QueryNoteReceivableRequest();
        request.setHeader(header("queryNoteReceivable", "queryNoteReceivable", accNo));
        request.setBody(body);
        new QueryNoteReceivableMethod().executeClientRequest(request, context("queryNoteReceivable", "queryNoteReceivable", accNo));
        return await(() -> NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> changed(before, infos.stream().map(NoteReceivableInfo::getUpdateTime).toList()));
    }

    /** The update time of every note still open moved (the sync task stores each note it asked the bank about). */
    private static boolean changed(List<LocalDateTime> before, List<LocalDateTime> now) {
        // Both lists must list the same rows in the same order, with now no longer than before.
        // Example: before [null, t1] and now [t2, t1] gives false, because the open second row has
        // not moved yet; now [t2, t3] gives true.
        for (int i = 0; i < now.size(); i++) {
            if (before.get(i) != null && before.get(i).equals(now.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** SUCCESS and FAIL notes are not asked about again. */
    private static boolean settled(int status) {
        return status == PaymentState.SUCCESS.getId() || status == PaymentState.FAIL.getId();
    }

    /** Left the states the method stores before the bank task runs. */
    private static boolean sent(int status) {
        return status != PaymentState.INITIAL.getId() && status != PaymentState.PACKAGED.getId() && status != PaymentState.SUBMITTING.getId();
    }

    /**
     * Polls every 50 ms for up to 20 seconds. fail throws, which ends the loop, so the method
     * returns only a non-empty list that passes done.
     */
    private static <T> List<T> await(Supplier<List<T>> read, java.util.function.Predicate<List<T>> done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        List<T> infos = read.get();
        // An empty read always keeps waiting, because the rows may not be stored yet.
        while (infos.isEmpty() || !done.test(infos)) {
            if (System.currentTimeMillis() > end) {
                fail("the bank task did not finish: " + infos);
            }
            Thread.sleep(50);
            infos = read.get();
        }
        return infos;
    }

    /** A note to issue from DRAWER to PAYEE, accepted by ACCEPTOR. */
    static NotePayableDetail issueNote(String seq, String amount, String draftType, String newEcds) {
        // Starts from payableNote without a bill number, since the bank assigns it on issue.
        NotePayableDetail note = payableNote(seq, amount, null, newEcds);
        note.setDraftType(draftType);
        note.setDueDate(java.time.LocalDate.now().plusMonths(6));
        note.setTransferFlag("EM00");
        note.setPayeeAccName("payee co");
        note.setPayeeAccNo(PAYEE);
        note.setPayeeCnapsCode("302100011000");
        note.setAcceptorAccName("acceptor co");
        note.setAcceptorAccNo(ACCEPTOR);
        note.setAcceptorBankCnaps("302100011000");
        return note;
    }

    /** Issues two notes (AC01 1000.00, AC02 2500.50) to PAYEE and presents them for receipt; gives their bill numbers. */
    static String[] issueToPayee(String batchPrefix) throws Exception {
        // Issues both notes, then queries the batch to learn the bill numbers the bank gave them.
        pay("remit_register", batchPrefix + "REG", DRAWER, List.of(issueNote("d1", "1000.00", "AC01", "1"), issueNote("d2", "2500.50", "AC02", "1")));
        List<NotePayableInfo> issued = queryPayable(batchPrefix + "REG", DRAWER);
        String[] bills = {bySeq(issued, "d1").getBillNo(), bySeq(issued, "d2").getBillNo()};
        // The same seqs, d1 and d2, now carry the bills and are presented for receipt from DRAWER.
        pay("remit_receive", batchPrefix + "RCV", DRAWER, List.of(payableNote("d1", "1000.00", bills[0], "1"), payableNote("d2", "2500.50", bills[1], "1")));
        // The result is not used; the call is made for its wait, so the receipt is settled before
        // the bills are returned.
        queryPayable(batchPrefix + "RCV", DRAWER);
        return bills;
    }

    static NotePayableDetail payableNote(String seq, String amount, String billNo, String newEcds) {
        // Only seq, amount, bill number, IsNewECDS and a text built from seq are set; callers add
        // what their operation needs.
        NotePayableDetail note = new NotePayableDetail();
        note.setDetailSeqID(seq);
        note.setAmount(new BigDecimal(amount));
        note.setBillNo(billNo);
        note.setIsNewECDS(newEcds);
        note.setDesc("note " + seq);
        return note;
    }

    static NoteReceivableDetail receivableNote(String seq, String amount, String billNo, String newEcds) {
        NoteReceivableDetail note = new NoteReceivableDetail();
        note.setDetailSeqID(seq);
        note.setOppAmount(amount);
        note.setBillNo(billNo);
        note.setIsNewECDS(newEcds);
        note.setDesc("note " + seq);
        return note;
    }

    /** A receivable note of ours with the given operation code, its counterparty (endorsee, discounter, pledgee) the given account. */
    static NoteReceivableDetail operation(String seq, String amount, String billNo, String newEcds, String operationCode, String oppAccNo) {
        NoteReceivableDetail note = receivableNote(seq, amount, billNo, newEcds);
        note.setOperationCode(operationCode);
        note.setOtherInfo("SU00");
        note.setOppAccName("endorsee co");
        note.setOppAccNo(oppAccNo);
        note.setOppCnapsCode("302100011000");
        note.setTransferFlag("EM00");
        // The rate and discount amount are filled for every operation code, so one builder serves
        // endorse, discount and pledge.
        note.setDisCountRate("2.15");
        note.setDisCountAmount("990.00");
        return note;
    }

    static NotePayableInfo bySeq(List<NotePayableInfo> infos, String seq) {
        // Objects.equals also matches a null seq to a row with a null seq; a missing row throws
        // NoSuchElementException.
        return infos.stream().filter(i -> Objects.equals(seq, i.getDetailSeqId())).findFirst().orElseThrow();
    }

    static NoteReceivableInfo bySeqR(List<NoteReceivableInfo> infos, String seq) {
        return infos.stream().filter(i -> Objects.equals(seq, i.getDetailSeqId())).findFirst().orElseThrow();
    }
}
