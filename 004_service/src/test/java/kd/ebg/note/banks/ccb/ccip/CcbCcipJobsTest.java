/*
 * Drives the CCB_CCIP note jobs end to end through the public business methods for payables,
 * receivables and note details, then checks both what the info services stored and what the front
 * started in start() recorded, by message code and by uploaded file. start() registers one login
 * and three accounts once for the whole class. Each request gets a fresh header() and context().
 * pay() and receive() submit a batch and poll with await() until every stored row is submitted.
 * queryPayable() and queryReceivable() query twice, once to start the bank sync and once to read
 * its result. issue() and issuedToB() chain these calls so that B holds freshly numbered notes.
 * Tests share the front and the stored rows, so each uses its own batch ids and reads message
 * counts as differences from a count taken earlier.
 */
package kd.ebg.note.banks.ccb.ccip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.note.banks.ccb.ccip.service.news.detail.BillInfoImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.detail.DetailImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.Revocation.QueryRevocationImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.Revocation.RevocationImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.cancle.CanclePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.cancle.QueryCancleImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.register.QueryRegisterImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.register.RegisterImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.cancle.CancleReceivableImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.payment.QueryPaymentImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.accept.QueryAcceptNotePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.receive.QueryReceiveNotePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.business.noteDetail.NoteDetailMethod;
import kd.ebg.note.business.noteDetail.atomic.INoteDetailPretreat;
import kd.ebg.note.business.notePayable.NotePayableMethod;
import kd.ebg.note.business.notePayable.QueryNotePayableMethod;
import kd.ebg.note.business.notePayable.atomic.INotePayablePretreat;
import kd.ebg.note.business.noteReceivable.NoteReceivableMethod;
import kd.ebg.note.business.noteReceivable.QueryNoteReceivableMethod;
import kd.ebg.note.business.noteReceivable.atomic.INoteReceivablePretreat;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequestBody;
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
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.common.utils.SpringContextUtil;
import kd.ebg.note.mservice.TestHost;
import kd.ebg.note.stubs.front.ccb.CcbCcipFront;

import org.jdom2.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The business jobs of CCB_CCIP run behind the licence check, from the 013 methods, against the
 * stand-in of the bank's front-end and its file proxy.
 */
class CcbCcipJobsTest {

    /**
     * Bank version stored on every login and account row and passed to BankBundleManager.getImpl,
     * so it selects which implementation classes the jobs run.
     */
    static final String VERSION = "CCB_CCIP";
    /**
     * Login number that links the stored login settings, the login rows and every account row.
     */
    static final String LOGIN = "CCIP-LOGIN";
    /**
     * Account A is the drawer in payableNote.
     */
    static final String ACC_A = "62170000100000000011";
    /**
     * Account B is the payee of every note payableNote builds; issuedToB makes it the holder.
     */
    static final String ACC_B = "62170000100000000022";
    /**
     * Account C is the acceptor of every payable note and the endorsee in the receivable tests.
     */
    static final String ACC_C = "62170000100000000033";
    /**
     * Map.of gives an immutable map with no fixed iteration order, so start() saves the accounts
     * in an unspecified order; the map also supplies the opponent names that receivableNote sets
     * from the account number.
     */
    static final Map<String, String> NAMES = Map.of(ACC_A, "甲公司", ACC_B, "乙公司", ACC_C, "丙公司");
    /**
     * Set once in start() and read by the tests through received(code), which lists the requests
     * of one message code in arrival order, and files(), whose values are the uploaded file texts.
     */
    static CcbCcipFront front;

    @BeforeAll
    static void start() throws Exception {
        // The host must be up before the front, and the front must be up before the settings,
        // because the settings carry the front's two ports.
        TestHost.start();
        front = CcbCcipFront.start();
        // Points the login at the front on the local host, through its exchange port and its file
        // proxy port, with GBK as the charset.
        TestHost.storeLoginSettings(TestHost.TENANT, LOGIN, Map.of("ip", "127.0.0.1",
                "exchangePort", String.valueOf(front.port()), "frontProxy_Port", String.valueOf(front.proxyPort()),
                "charset", "GBK", "custid", "CCIP0001", "cusopr", "OP01", "timeout", "1"));
        // Each pass builds a login row and an account row keyed by LOGIN and VERSION and saves
        // both in one call.
        for (String acc : NAMES.keySet()) {
            DynamicObject login = BusinessDataServiceHelper.newDynamicObject("ebg_bank_login");
            login.set("number", LOGIN);
            login.set("custom_id", TestHost.TENANT);
            login.set("bank_version_id", VERSION);
            DynamicObject acnt = BusinessDataServiceHelper.newDynamicObject("ebg_bank_acnt");
            acnt.set("acc_no", acc);
            acnt.set("acc_name", NAMES.get(acc));
            // Every account uses the same bank number, the one payableNote and receivableNote put
            // on each party.
            acnt.set("cnaps", "105100000017");
            acnt.set("custom_id", TestHost.TENANT);
            acnt.set("bank_login_id", LOGIN);
            acnt.set("bank_version_id", VERSION);
            acnt.set("currency", "CNY");
            SaveServiceHelper.save(new DynamicObject[]{login, acnt});
        }
    }

    /**
     * Builds a context for one business call and makes it the current one; bizName and subBizName
     * are both set to the given name, and the bank account is looked up among the rows saved in
     * start(), so start() must already have run.
     */
    static EBContext context(String acc, String bizName) {
        // The tenant is set on the host before the context is built and before the account lookup
        // below.
        TestHost.context(TestHost.TENANT);
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(TestHost.TENANT)
                .bankLoginID(LOGIN).bankVersionID(VERSION).bizName(bizName).subBizName(bizName).build();
        context.setBankAcnt(SpringContextUtil.getBean(BankAcntRepository.class).findByAccNoAndCustomID(acc, TestHost.TENANT));
        EBContext.setContext(context);
        return context;
    }

    /**
     * Builds the request header; the account, tenant and CNY currency here tell the method whose
     * batch it is, and requestTime is the current clock.
     */
    static EBHeader header(String acc, String bizType, String subBizType) {
        EBHeader header = new EBHeader();
        header.setBizType(bizType);
        header.setSubBizType(subBizType);
        header.setAccNo(acc);
        header.setCustomId(TestHost.TENANT);
        header.setCurrency("CNY");
        header.setRequestTime(System.currentTimeMillis());
        return header;
    }

    /**
     * Polls at most 200 times with a 100 ms pause, so it waits roughly 20 seconds at most; it
     * returns the first value that passes the check, and on a timeout it throws AssertionError
     * with one more fresh read in the message.
     */
    static <T> T await(Supplier<T> value, Predicate<T> done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            T v = value.get();
            if (done.test(v)) {
                return v;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out, last: " + value.get());
    }

    /**
     * Maps each detail to one field in list order, so assertions compare whole ordered lists such
     * as BANK_SUCCESS, BANK_FAIL.
     */
    static <T> List<String> field(List<T> details, Function<T, String> getter) {
        return details.stream().map(getter).collect(Collectors.toList());
    }

    /** A note drawn by A: acceptor C, payee B; "0" = new generation, null = classic. */
    static NotePayableDetail payableNote(String detailSeqID, String amount, String billNo, String isNewECDS) {
        // A null billNo lets the bank number the note on registration; the prompt and cancel
        // batches pass the number the bank gave.
        NotePayableDetail detail = new NotePayableDetail();
        detail.setDetailSeqID(detailSeqID);
        detail.setAmount(new BigDecimal(amount));
        detail.setBillNo(billNo);
        detail.setDraftType("AC02");
        detail.setTransferFlag("EM00");
        // Issue date is today and the due date six months on, so the dates stay in the future
        // however often this runs.
        detail.setIssueDate(LocalDate.now());
        detail.setDueDate(LocalDate.now().plusMonths(6));
        detail.setDrawerCnapsCode("105100000017");
        detail.setDrawerCnapsName("建设银行北京分行");
        detail.setPayeeAccNo(ACC_B);
        detail.setPayeeAccName(NAMES.get(ACC_B));
        detail.setPayeeCnapsCode("105100000017");
        detail.setPayeeBankName("建设银行北京分行");
        detail.setAcceptorAccNo(ACC_C);
        detail.setAcceptorAccName(NAMES.get(ACC_C));
        detail.setAcceptorBankCnaps("105100000017");
        detail.setAcceptorBankName("建设银行北京分行");
        detail.setDesc("货款");
        detail.setIsNewECDS(isNewECDS);
        return detail;
    }

    /**
     * Builds a receivable line against the opponent account opp; amount is kept as a string and
     * must parse as a decimal, because receive() sums it with new BigDecimal.
     */
    static NoteReceivableDetail receivableNote(String detailSeqID, String billNo, String amount, String opp, String operationCode) {
        NoteReceivableDetail detail = new NoteReceivableDetail();
        detail.setDetailSeqID(detailSeqID);
        detail.setBillNo(billNo);
        detail.setOppAmount(amount);
        detail.setOppAccNo(opp);
        detail.setOppAccName(NAMES.get(opp));
        detail.setOppBankName("建设银行北京分行");
        detail.setOppCnapsCode("105100000017");
        detail.setOperationCode(operationCode);
        detail.setOtherInfo("SU00");
        detail.setDraftType("AC02");
        detail.setTransferFlag("EM00");
        detail.setIssueDate(LocalDate.now());
        detail.setDueDate(LocalDate.now().plusMonths(6));
        detail.setDesc("业务往来");
        // Every receivable line is marked "0" whatever the caller does, so the receivable batches
        // all go the new-generation way.
        detail.setIsNewECDS("0");
        return detail;
    }

    /**
     * Submits a payable batch as acc and returns the stored infos once all have reached at least
     * SUBMITED, so a caller can read per-line error messages.
     */
    static List<NotePayableInfo> pay(String acc, String batchSeqId, String subBizType, List<NotePayableDetail> details) throws Exception {
        NotePayableBody body = new NotePayableBody();
        body.setBatchSeqId(batchSeqId);
        body.setDetails(details);
        body.setTotalCount(details.size());
        // Total amount is the BigDecimal sum of the lines; 1000.00 and 2500.50 give "3500.50".
        body.setTotalAmount(details.stream().map(NotePayableDetail::getAmount).reduce(BigDecimal.ZERO, BigDecimal::add).toString());
        NotePayableRequest request = new NotePayableRequest();
        request.setHeader(header(acc, "notePayable", subBizType));
        request.setBody(body);
        // The method's return value is not used; the outcome is read back from
        // NotePayableInfoService.
        new NotePayableMethod().executeClientRequest(request, context(acc, "notePayable"));
        // allMatch is true for an empty list, so the wait also ends when the service returns no
        // rows for the batch.
        return await(() -> NotePayableInfoService.getInstance().selectByBatchSeqID(batchSeqId),
                infos -> infos.stream().allMatch(i -> i.getStatus() >= PaymentState.SUBMITED.getId()));
    }

    /** Runs queryNotePayable, waits for the bank sync it starts, and runs it again for the synced states (sorted by detail id). */
    static List<QueryNotePayableDetail> queryPayable(String acc, String batchSeqId) throws Exception {
        // The first query starts the sync; the wait then ends once each row has a last sync time
        // or has reached SUCCESS, and the second query reads the synced states.
        QueryNotePayableBody body = new QueryNotePayableBody();
        body.setBatchSeqId(batchSeqId);
        QueryNotePayableRequest request = new QueryNotePayableRequest();
        request.setHeader(header(acc, "queryNotePayable", "queryNotePayable"));
        request.setBody(body);
        new QueryNotePayableMethod().executeClientRequest(request, context(acc, "queryNotePayable"));
        await(() -> NotePayableInfoService.getInstance().selectByBatchSeqID(batchSeqId),
                infos -> infos.stream().allMatch(i -> i.getLastSyncTime() != null || i.getStatus() >= PaymentState.SUCCESS.getId()));
        // The response's details are copied into a new ArrayList so they can be sorted.
        List<QueryNotePayableDetail> details = new ArrayList<>(new QueryNotePayableMethod()
                .executeClientRequest(request, context(acc, "queryNotePayable")).getBody().getDetails());
        // Sorts detail ids as text, so "a1" comes before "a2", but "X-10" comes before "X-2"; a
        // null id sorts as the text "null".
        details.sort(Comparator.comparing(d -> String.valueOf(d.getDetailSeqID())));
        return details;
    }

    /**
     * Same flow as pay() for the receivable side; the total adds the oppAmount strings, 800.00 and
     * 900.00 giving "1700.00".
     */
    static List<NoteReceivableInfo> receive(String acc, String batchSeqId, String subBizType, List<NoteReceivableDetail> details) throws Exception {
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batchSeqId);
        body.setDetails(details);
        body.setTotalCount(details.size());
        // A line with a null or non-numeric oppAmount makes this sum throw before anything is
        // submitted.
        body.setTotalAmount(details.stream().map(d -> new BigDecimal(d.getOppAmount())).reduce(BigDecimal.ZERO, BigDecimal::add).toString());
        NoteReceivableRequest request = new NoteReceivableRequest();
        request.setHeader(header(acc, "noteReceivable", subBizType));
        request.setBody(body);
        new NoteReceivableMethod().executeClientRequest(request, context(acc, "noteReceivable"));
        return await(() -> NoteReceivableInfoService.getInstance().selectByBatchSeqID(batchSeqId),
                infos -> infos.stream().allMatch(i -> i.getStatus() >= PaymentState.SUBMITED.getId()));
    }

    /**
     * Same two-step query as queryPayable(): the first call starts the sync, the wait lets it
     * finish, and the second reads the synced rows, sorted by detail id as text.
     */
    static List<NoteReceivableDetail> queryReceivable(String acc, String batchSeqId) throws Exception {
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batchSeqId);
        QueryNoteReceivableRequest request = new QueryNoteReceivableRequest();
        request.setHeader(header(acc, "queryNoteReceivable", "queryNoteReceivable"));
        request.setBody(body);
        new QueryNoteReceivableMethod().executeClientRequest(request, context(acc, "queryNoteReceivable"));
        await(() -> NoteReceivableInfoService.getInstance().selectByBatchSeqID(batchSeqId),
                infos -> infos.stream().allMatch(i -> i.getLastSyncTime() != null || i.getStatus() >= PaymentState.SUCCESS.getId()));
        List<NoteReceivableDetail> details = new ArrayList<>(new QueryNoteReceivableMethod()
                .executeClientRequest(request, context(acc, "queryNoteReceivable")).getBody().getDetails());
        details.sort(Comparator.comparing(d -> String.valueOf(d.getDetailSeqID())));
        return details;
    }

    /** queryNoteDetail through the new-generation pretreat: "reply" lists what waits for the account, "info" reads one note. */
    static List<Detail> detail(String acc, String subBizType, String tranType, String noteNo) throws Exception {
        // Defaults isNewECDS to "0", the new-generation path.
        return detail(acc, subBizType, tranType, noteNo, "0");
    }

    /** queryNoteDetail with the given isNewECDS ("1": classic, by match). */
    static List<Detail> detail(String acc, String subBizType, String tranType, String noteNo, String isNewECDS) throws Exception {
        // Only page 1 is requested here; any further pages must be read inside the detail
        // implementation, which classicNoteDetailReadsEveryPage relies on.
        NoteDetailRequestBody body = new NoteDetailRequestBody();
        body.setDraftType("AC02");
        body.setTranType(tranType);
        body.setNoteNo(noteNo);
        body.setIsNewECDS(isNewECDS);
        body.setPageNum(1);
        NoteDetailRequest request = new NoteDetailRequest();
        request.setHeader(header(acc, "queryNoteDetail", subBizType));
        request.setBody(body);
        // Unlike the other helpers, the context's bizName is the sub-business type itself, "reply"
        // or "info", not "queryNoteDetail".
        List<Detail> details = new ArrayList<>(new NoteDetailMethod().executeClientRequest(request, context(acc, subBizType)).getBody().getDetails());
        // Sorted by note number as text so callers compare against bill-number lists in a fixed
        // order.
        details.sort(Comparator.comparing(d -> String.valueOf(d.getNoteNo())));
        return details;
    }

    /** Issues notes of the given amounts to B (new generation) and gives back their bill numbers. */
    static List<String> issue(String batchSeqId, String... amounts) throws Exception {
        // Detail ids are batchSeqId-0, -1 and so on, with no bill number, so the bank numbers each
        // note.
        List<NotePayableDetail> notes = new ArrayList<>();
        for (int i = 0; i < amounts.length; i++) {
            notes.add(payableNote(batchSeqId + "-" + i, amounts[i], null, "0"));
        }
        pay(ACC_A, batchSeqId, "remit_register", notes);
        // The returned numbers follow queryPayable's text sort of detail ids, which matches the
        // order of the amounts while there are ten or fewer.
        return field(queryPayable(ACC_A, batchSeqId), QueryNotePayableDetail::getBillNo);
    }

    /**
     * Changes the given detail in place and returns it; bankRefDate is today in yyyyMMdd form, as
     * DateTimeFormatter.BASIC_ISO_DATE gives it.
     */
    static NotePayableDetail cancelling(NotePayableDetail detail, String tranType, String bankRefKey) {
        detail.setTranType(tranType);
        detail.setBankRefKey(bankRefKey);
        detail.setBankRefDate(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        return detail;
    }

    /** A sign line answering what waits for the account (its platform serial and date). */
    static NoteReceivableDetail signLine(String id, Detail waiting, String from, String operationCode) {
        // Copies the pending item's platform serial and application date, so the signature answers
        // that one waiting item; a hand-built Detail without them sends nulls.
        NoteReceivableDetail d = receivableNote(id, waiting.getNoteNo(), waiting.getAmount(), from, operationCode);
        d.setBankRefKey(waiting.getBankRefKey());
        d.setBankRefDate(waiting.getApplicationDate());
        return d;
    }

    /** What waits for the account's answer among the given notes (new-generation reply list). */
    static List<Detail> waiting(String acc, String tranType, List<String> among) throws Exception {
        // Lists through the new-generation "reply" query and keeps only the given notes, because
        // items left over from other tests also wait for the same account.
        return detail(acc, "reply", tranType, null).stream().filter(d -> among.contains(d.getNoteNo())).collect(Collectors.toList());
    }

    /** Issues notes to B, prompts B to receive them and lets B sign: B holds them afterwards. */
    static List<String> issuedToB(String prefix, String... amounts) throws Exception {
        // Issues the notes, prompts B to receive them and signs them as B, in that order; each
        // step needs the bill numbers or waiting items of the step before.
        List<String> notes = issue(prefix + "-ISS", amounts);
        List<NotePayableDetail> prompts = new ArrayList<>();
        for (int i = 0; i < amounts.length; i++) {
            prompts.add(payableNote(prefix + "-p" + i, amounts[i], notes.get(i), "0"));
        }
        // The prompts reuse the issued bill numbers in the same order as the amounts.
        pay(ACC_A, prefix + "-PRM", "remit_receive", prompts);
        List<NoteReceivableDetail> signs = new ArrayList<>();
        // Each sign line's id is built from the note's index in notes, not from the order of the
        // waiting list, so sign ids line up with the issue order.
        for (Detail d : waiting(ACC_B, "03", notes)) {
            signs.add(signLine(prefix + "-s" + notes.indexOf(d.getNoteNo()), d, ACC_A, "03"));
        }
        // Returns once the signs are submitted; it does not wait for the bank sync, which callers
        // trigger with queryReceivable on prefix-SIGN.
        receive(ACC_B, prefix + "-SIGN", "note_signin", signs);
        return notes;
    }

    @Test
    void payableNewGenerationAndClassic() throws Exception {
        // new generation: the bank numbers the two notes it issues
        int registers = front.received("P1CPEN021").size();
        List<String> notes = issue("CCIP-P-REG", "1000.00", "2500.50");
        // Two distinct numbers, both starting with "5105", show the bank numbered each note
        // separately.
        assertEquals(2, notes.stream().distinct().filter(n -> n.startsWith("5105")).count());
        // Exactly one more register message: both notes of the batch travel in one request.
        assertEquals(registers + 1, front.received("P1CPEN021").size());
        // Some uploaded file must carry the second note's amount and payee account as
        // pipe-separated fields.
        assertTrue(front.files().values().stream().anyMatch(f -> f.contains("|AC02|2500.50|") && f.contains("|" + ACC_B + "|")));
        // a paper note turned electronic: its file row has as many columns as its header
        NotePayableDetail paper = payableNote("pp1", "300.00", "PAPER-N001", "0");
        paper.setDraftType("AC01");
        pay(ACC_A, "CCIP-P-PAPER", "remit_register", List.of(paper));
        String[] paperFile = front.files().values().stream().filter(f -> f.contains("|PAPER-N001|")).findFirst().get().split("\r\n");
        // split with limit -1 keeps trailing empty fields, so an empty last column still counts
        // and the two counts can be equal.
        assertEquals(paperFile[0].split("\\|", -1).length, paperFile[1].split("\\|", -1).length);

        // prompt for acceptance: both wait for the acceptor
        pay(ACC_A, "CCIP-P-ACC", "remit_accept", List.of(payableNote("a1", "1000.00", notes.get(0), "0"), payableNote("a2", "2500.50", notes.get(1), "0")));
        // Sorted by detail id, index 0 is a1 and index 1 is a2; the bank reference of a2 is reused
        // by the cancel below.
        List<QueryNotePayableDetail> accepted = queryPayable(ACC_A, "CCIP-P-ACC");
        assertEquals(List.of("BANK_PROCESSING", "BANK_PROCESSING"), field(accepted, QueryNotePayableDetail::getEbStatus));

        // revoke the first; cancel the second by its platform serial, once more with an operation code the code refuses
        pay(ACC_A, "CCIP-P-REV", "remit_revocation", List.of(payableNote("v1", "1000.00", notes.get(0), "0")));
        assertEquals(List.of("BANK_SUCCESS"), field(queryPayable(ACC_A, "CCIP-P-REV"), QueryNotePayableDetail::getEbStatus));
        // Both cancel lines go in one batch with the acceptance's platform serial; only c2 carries
        // the refused transaction type "99".
        List<NotePayableInfo> sent = pay(ACC_A, "CCIP-P-CAN", "remit_cancle", List.of(
                cancelling(payableNote("c1", "2500.50", notes.get(1), "0"), "02", accepted.get(1).getBankRefKey()),
                cancelling(payableNote("c2", "2500.50", notes.get(1), "0"), "99", accepted.get(1).getBankRefKey())));
        // The refusal happens while the batch is submitted, so it shows up as the stored info's
        // error message, which is looked up by detail id.
        assertEquals("提交银行过程中出现异常,暂不支持票据类型信息查询：99",
                sent.stream().filter(i -> "c2".equals(i.getDetailSeqId())).findFirst().get().getErrorMsg());
        // Sorted by detail id, c1 succeeds while c2 fails.
        assertEquals(List.of("BANK_SUCCESS", "BANK_FAIL"), field(queryPayable(ACC_A, "CCIP-P-CAN"), QueryNotePayableDetail::getEbStatus));
        List<Element> cancels = front.received("P1CPEN015");
        // The newest cancel request must carry the acceptance's platform serial as its original
        // serial.
        assertEquals(accepted.get(1).getBankRefKey(), cancels.get(cancels.size() - 1).getChild("Transaction_Body").getChild("request").getChildText("Ori_Pltfrm_TrcNo"));

        // prompt for receipt: both wait for B
        pay(ACC_A, "CCIP-P-RCV", "remit_receive", List.of(payableNote("r1", "1000.00", notes.get(0), "0"), payableNote("r2", "2500.50", notes.get(1), "0")));
        List<QueryNotePayableDetail> prompted = queryPayable(ACC_A, "CCIP-P-RCV");
        assertEquals(List.of("BANK_PROCESSING", "BANK_PROCESSING"), field(prompted, QueryNotePayableDetail::getEbStatus));
        // The prompted bill numbers come back in the same order as issued, because r1 and r2 sort
        // in the same order as the issue ids.
        assertEquals(notes, field(prompted, QueryNotePayableDetail::getBillNo));

        // classic: two paper notes turned electronic, found again by paper number and contract
        NotePayableDetail p1 = payableNote("k1", "300.00", "PAPER-0001", null);
        p1.setDraftType("AC01");
        p1.setContractNo("HT-0001");
        NotePayableDetail p2 = payableNote("k2", "400.00", "PAPER-0002", null);
        p2.setDraftType("AC01");
        p2.setContractNo("HT-0002");
        pay(ACC_A, "CCIP-C-REG", "remit_register", List.of(p1, p2));
        List<QueryNotePayableDetail> registered = queryPayable(ACC_A, "CCIP-C-REG");
        assertEquals(List.of("BANK_SUCCESS", "BANK_SUCCESS"), field(registered, QueryNotePayableDetail::getEbStatus));
        assertEquals(List.of("020006", "020006"), field(registered, QueryNotePayableDetail::getNoteStatus));
        assertTrue(registered.stream().allMatch(d -> d.getBillNo().startsWith("5105")));
        // without a contract the query lists every classic issue: each note keeps the state of its own row
        NotePayableDetail p3 = payableNote("k3", "500.00", "PAPER-0003", null);
        p3.setDraftType("AC01");
        NotePayableDetail p4 = payableNote("k4", "600.00", "PAPER-0004", null);
        p4.setDraftType("AC01");
        pay(ACC_A, "CCIP-C-REG2", "remit_register", List.of(p3, p4));
        assertEquals(List.of("BANK_SUCCESS", "BANK_SUCCESS"), field(queryPayable(ACC_A, "CCIP-C-REG2"), QueryNotePayableDetail::getEbStatus));

        // classic prompts: acceptance waits; receipt waits, except for a note the bank does not know
        int classicBatches = front.received("P1ECDS224").size();
        pay(ACC_A, "CCIP-C-ACC", "remit_accept", List.of(payableNote("ca1", "1000.00", notes.get(0), null), payableNote("ca2", "2500.50", notes.get(1), null)));
        assertEquals(List.of("020001", "020001"), field(queryPayable(ACC_A, "CCIP-C-ACC"), QueryNotePayableDetail::getNoteStatus));
        // The second line names a bill the bank does not know, so only that line fails.
        pay(ACC_A, "CCIP-C-RCV", "remit_receive", List.of(payableNote("cr1", "1000.00", notes.get(0), null), payableNote("cr2", "50.00", "NO-SUCH-BILL", null)));
        List<QueryNotePayableDetail> received = queryPayable(ACC_A, "CCIP-C-RCV");
        // Sorted by detail id, cr1 waits for B and cr2 fails.
        assertEquals(List.of("BANK_PROCESSING", "BANK_FAIL"), field(received, QueryNotePayableDetail::getEbStatus));
        assertEquals("票据不存在", received.get(1).getBankMsg());
        assertEquals(classicBatches + 4, front.received("P1ECDS224").size());
    }

    @Test
    void receivableSignEndorseCancelDiscountPaymentPledge() throws Exception {
        // Three notes, all signed by B, under ids CCIP-R-ISS, CCIP-R-PRM and CCIP-R-SIGN.
        List<String> notes = issuedToB("CCIP-R", "800.00", "900.00", "700.00");
        // B's sign batch and the drawer's own query both see the receipt signed
        List<NoteReceivableDetail> signed = queryReceivable(ACC_B, "CCIP-R-SIGN");
        assertEquals(List.of("BANK_SUCCESS", "BANK_SUCCESS", "BANK_SUCCESS"), field(signed, NoteReceivableDetail::getEbStatus));
        assertEquals(List.of("CS03", "CS03", "CS03"), field(signed, NoteReceivableDetail::getNoteStatus));
        // The drawer's prompt batch also reaches BANK_SUCCESS once B has signed.
        assertEquals(List.of("BANK_SUCCESS", "BANK_SUCCESS", "BANK_SUCCESS"), field(queryPayable(ACC_A, "CCIP-R-PRM"), QueryNotePayableDetail::getEbStatus));
        // A hand-built item with only the note number and amount, so the sign line below has no
        // platform serial.
        Detail first = new Detail();
        first.setNoteNo(notes.get(0));
        first.setAmount("800.00");
        // Operation code "99" is refused while the batch is submitted; the message is read from
        // the returned info.
        List<NoteReceivableInfo> refused = receive(ACC_B, "CCIP-R-SIGN-X", "note_signin", List.of(signLine("x1", first, ACC_A, "99")));
        assertEquals("提交银行过程中出现异常,暂不支持签收类型：99", refused.get(0).getErrorMsg());

        // B endorses the first to C and withdraws it; endorses it again and C signs
        String m1 = notes.get(0);
        // A null operation code leaves the endorsement job to pick it; the line goes to C for
        // 800.00.
        receive(ACC_B, "CCIP-R-END", "note_endorse", List.of(receivableNote("e1", m1, "800.00", ACC_C, null)));
        List<NoteReceivableDetail> endorsed = queryReceivable(ACC_B, "CCIP-R-END");
        // The endorsement waits for C, so the query reports it as still processing.
        assertEquals(List.of("BANK_PROCESSING"), field(endorsed, NoteReceivableDetail::getEbStatus));
        // the endorsement file's row has as many columns as its header
        String[] endorseFile = front.files().values().stream().filter(f -> f.contains("|" + m1 + "|") && f.contains("|被背书人开户行名称|")).findFirst().get().split("\r\n");
        assertEquals(endorseFile[0].split("\\|", -1).length, endorseFile[1].split("\\|", -1).length);
        // The cancel line names the endorsement by the bank reference the query returned; reusing
        // the id "x1" is allowed because it is in another batch.
        NoteReceivableDetail cancel = receivableNote("x1", m1, "800.00", ACC_C, "10");
        cancel.setBankRefKey(endorsed.get(0).getBankRefKey());
        receive(ACC_B, "CCIP-R-CAN", "note_cancle", List.of(cancel));
        assertEquals(List.of("BANK_SUCCESS"), field(queryReceivable(ACC_B, "CCIP-R-CAN"), NoteReceivableDetail::getEbStatus));
        receive(ACC_B, "CCIP-R-END2", "note_endorse", List.of(receivableNote("e1", m1, "800.00", ACC_C, null)));
        // Waiting items for C of transaction type "10"; only the re-endorsed note should be among
        // the issued ones.
        List<Detail> toC = waiting(ACC_C, "10", notes);
        assertEquals(List.of(m1), field(toC, Detail::getNoteNo));
        // C signs it, and in the same batch a note that waits for nothing of C's: the bank refuses that line
        Detail second = new Detail();
        second.setNoteNo(notes.get(1));
        second.setAmount("900.00");
        // s1 answers C's waiting item; s2 names the second note, which still sits with B and has
        // no serial, so the bank refuses that line alone.
        receive(ACC_C, "CCIP-R-SIGN-C", "note_signin", List.of(signLine("s1", toC.get(0), ACC_B, "10"), signLine("s2", second, ACC_B, "10")));
        assertEquals(List.of("BANK_SUCCESS", "BANK_FAIL"), field(queryReceivable(ACC_C, "CCIP-R-SIGN-C"), NoteReceivableDetail::getEbStatus));
        // Once C has signed, B's second endorsement batch syncs as successful.
        assertEquals(List.of("BANK_SUCCESS"), field(queryReceivable(ACC_B, "CCIP-R-END2"), NoteReceivableDetail::getEbStatus));

        // C discounts it; B presents the second for payment and pledges the third
        NoteReceivableDetail discount = receivableNote("d1", m1, "800.00", ACC_A, null);
        discount.setDisCountRate("2.5");
        discount.setDisCountAmount("790.00");
        // C discounts the note with A as the opponent, at rate 2.5 for 790.00.
        receive(ACC_C, "CCIP-R-DIS", "note_discount", List.of(discount));
        List<NoteReceivableDetail> discounted = queryReceivable(ACC_C, "CCIP-R-DIS");
        assertEquals(List.of("BANK_SUCCESS"), field(discounted, NoteReceivableDetail::getEbStatus));
        assertEquals("CS05", discounted.get(0).getNoteStatus());
        // the discount file's actual paid amount is the discount amount, not the face amount
        String discountLine = front.files().values().stream().flatMap(String::lines).filter(l -> l.contains("|" + m1 + "|") && l.contains("|RM00|")).findFirst().get();
        // Field 12 of that line must be 790.00, the discount amount, not the face amount of
        // 800.00.
        assertEquals("790.00", discountLine.split("\\|")[12]);
        receive(ACC_B, "CCIP-R-PAY", "present_payment", List.of(receivableNote("y1", notes.get(1), "900.00", ACC_C, null)));
        // Presentment for payment waits for the bank, so it stays processing after the sync.
        assertEquals(List.of("BANK_PROCESSING"), field(queryReceivable(ACC_B, "CCIP-R-PAY"), NoteReceivableDetail::getEbStatus));
        receive(ACC_B, "CCIP-R-PLG", "pledge_note", List.of(receivableNote("g1", notes.get(2), "700.00", ACC_C, null)));
        List<NoteReceivableDetail> pledged = queryReceivable(ACC_B, "CCIP-R-PLG");
        assertEquals(List.of("BANK_SUCCESS"), field(pledged, NoteReceivableDetail::getEbStatus));
        assertEquals("CS07", pledged.get(0).getNoteStatus());
        // the pledge file's pledgor category, name, account and bank number sit under their headers
        String[] pledgeFile = front.files().values().stream().filter(f -> f.contains("|" + notes.get(2) + "|") && f.contains("|出质人类别|")).findFirst().get().split("\r\n");
        // Fields 5 to 8 of the first data row are the pledgor category, name, account and bank
        // number, in that order.
        assertEquals(List.of("RC01", NAMES.get(ACC_B), ACC_B, "105100000017"), List.of(pledgeFile[1].split("\\|")).subList(5, 9));
    }

    @Test
    void noteDetailNewGenerationAndClassicWithEndorsements() throws Exception {
        // B holds two notes, endorses both to C, C signs, and C endorses them back to B (waiting for B)
        List<String> notes = issuedToB("CCIP-D", "600.00", "650.00");
        receive(ACC_B, "CCIP-D-END", "note_endorse", List.of(receivableNote("e1", notes.get(0), "600.00", ACC_C, null),
                receivableNote("e2", notes.get(1), "650.00", ACC_C, null)));
        List<NoteReceivableDetail> signs = new ArrayList<>();
        // Sign ids are s0 and s1 by note index, whatever order the waiting list has.
        for (Detail d : waiting(ACC_C, "10", notes)) {
            signs.add(signLine("s" + notes.indexOf(d.getNoteNo()), d, ACC_B, "10"));
        }
        receive(ACC_C, "CCIP-D-SIGN-C", "note_signin", signs);
        // C endorses both back to B, and B does not sign, so both stay waiting for B.
        receive(ACC_C, "CCIP-D-BACK", "note_endorse", List.of(receivableNote("b1", notes.get(0), "600.00", ACC_B, null),
                receivableNote("b2", notes.get(1), "650.00", ACC_B, null)));

        // new generation: the face and endorsements of one note
        Detail info = detail(ACC_C, "info", "10", notes.get(0)).get(0);
        assertEquals("600.00", info.getAmount());
        assertEquals(ACC_C, info.getPayeeAccNo());
        assertEquals(List.of("乙公司>丙公司"), field(info.getNoteSidesInfo(), s -> s.getInitiatorName() + ">" + s.getOpponentName()));

        // new generation (isNewECDS "0", through the pretreat): what waits for B's answer
        int newQueries = front.received("P1CPEQ521").size();
        List<Detail> toB = waiting(ACC_B, "10", notes);
        assertEquals(newQueries + 1, front.received("P1CPEQ521").size());
        // The waiting notes sorted by number must equal the issue order from issuedToB.
        assertEquals(notes, field(toB, Detail::getNoteNo));
        assertEquals(List.of("600.00", "650.00"), field(toB, Detail::getAmount));
        assertEquals(List.of(ACC_C, ACC_C), field(toB, Detail::getApplicantAcNo));
        assertEquals(List.of("乙公司>丙公司", "乙公司>丙公司"), field(toB, d -> d.getNoteSidesInfo().get(0).getInitiatorName() + ">" + d.getNoteSidesInfo().get(0).getOpponentName()));

        // classic (isNewECDS "1", the classic class by match): the same waiting notes, each with its endorsement chain
        int endorsementQueries = front.received("P1ECDS278").size();
        int classicQueries = front.received("P1ECDS256").size();
        // isNewECDS "1" selects the classic detail class; the list is filtered to this test's
        // notes.
        List<Detail> classicToB = detail(ACC_B, "reply", "10", null, "1").stream().filter(d -> notes.contains(d.getNoteNo())).collect(Collectors.toList());
        assertEquals(classicQueries + 1, front.received("P1ECDS256").size());
        assertEquals(notes, field(classicToB, Detail::getNoteNo));
        // The first side of the first note must have Resv1 "0" and business code "10".
        assertEquals(List.of("0", "10"), List.of(classicToB.get(0).getNoteSidesInfo().get(0).getResv1(), classicToB.get(0).getNoteSidesInfo().get(0).getBusinessCode()));
        assertEquals("乙公司>丙公司", classicToB.get(1).getNoteSidesInfo().get(0).getInitiatorName() + ">" + classicToB.get(1).getNoteSidesInfo().get(0).getOpponentName());
        // Two more endorsement-chain requests, one for each of the two notes listed.
        assertEquals(endorsementQueries + 2, front.received("P1ECDS278").size());

        // a business type the detail class does not know
        EBServiceException unknown = assertThrows(EBServiceException.class, () -> detail(ACC_B, "reply", "99", null));
        assertTrue(unknown.getMessage().contains("暂不支持票据类型信息查询：99"), unknown.getMessage());
    }

    @Test
    void classicNoteDetailReadsEveryPage() throws Exception {
        // 101 notes wait for C's receipt: more than the 100 of one page
        List<NotePayableDetail> issued = new ArrayList<>();
        // 101 notes, one more than a page of 100, each made payable to C with amounts 100.00 to
        // 200.00.
        for (int i = 0; i < 101; i++) {
            issued.add(payableNote("CCIP-PG-" + i, (100 + i) + ".00", null, "0"));
            issued.get(i).setPayeeAccNo(ACC_C);
            issued.get(i).setPayeeAccName(NAMES.get(ACC_C));
        }
        pay(ACC_A, "CCIP-PG", "remit_register", issued);
        // queryPayable sorts detail ids as text, so these numbers come in the order -0, -1, -10,
        // -100, -11 and so on.
        List<String> notes = field(queryPayable(ACC_A, "CCIP-PG"), QueryNotePayableDetail::getBillNo);
        List<NotePayableDetail> prompts = new ArrayList<>();
        for (int i = 0; i < notes.size(); i++) {
            prompts.add(payableNote("CCIP-PG-p" + i, (100 + i) + ".00", notes.get(i), "0"));
        }
        pay(ACC_A, "CCIP-PG-PRM", "remit_receive", prompts);
        // The classic list for C, filtered to these notes; all 101 must appear, so the second page
        // must also be read.
        List<Detail> waiting = detail(ACC_C, "reply", "03", null, "1").stream().filter(d -> notes.contains(d.getNoteNo())).collect(Collectors.toList());
        // Both sides are in note-number order, so the check does not depend on the issue order.
        assertEquals(notes.stream().sorted().collect(Collectors.toList()), field(waiting, Detail::getNoteNo));
    }

    @Test
    void pretreatsNameTheClassesTheTasksRun() {
        // Sets the current context for A before the bundle lookups below.
        context(ACC_A, "notePayable");
        BankBundleManager bundles = BankBundleManager.getInstance();
        // Each row holds isNewECDS, the sub-business type, and the class names the pretreat must
        // write as the job class and the query class.
        String[][] payables = {
                {"0", "remit_register", RegisterImpl.class.getName(), QueryRegisterImpl.class.getName()},
                {"0", "remit_revocation", RevocationImpl.class.getName(), QueryRevocationImpl.class.getName()},
                {"0", "remit_cancle", CanclePayableImpl.class.getName(), QueryCancleImpl.class.getName()},
                {"1", "remit_accept", AcceptNotePayableImpl.class.getName(), QueryAcceptNotePayableImpl.class.getName()},
                {"1", "remit_receive", ReceiveNotePayableImpl.class.getName(), QueryReceiveNotePayableImpl.class.getName()}};
        for (String[] row : payables) {
            NotePayableInfo info = new NotePayableInfo();
            info.setIsNewECDS(row[0]);
            info.setSubBizType(row[1]);
            info.setBatchSeqId("CCIP-PRE");
            // appendData writes the two class names onto the info it is given, which is then
            // compared with the row.
            bundles.getImpl(VERSION, INotePayablePretreat.class, info).appendData(info);
            assertEquals(List.of(row[2], row[3]), List.of(info.getImplClassName(), info.getQueryImplClassName()));
        }
        // Revocation exists only for new-generation notes: the classic pretreat has no class for
        // it and throws.
        NotePayableInfo classicRevoke = new NotePayableInfo();
        classicRevoke.setIsNewECDS("1");
        classicRevoke.setSubBizType("remit_revocation");
        assertEquals("未找到REMIT_REVOCATION业务的实现类型。", assertThrows(EBServiceException.class,
                () -> bundles.getImpl(VERSION, INotePayablePretreat.class, classicRevoke).appendData(classicRevoke)).getMessage());

        // No isNewECDS is set; the cancel still maps to the receivable cancel class, with
        // QueryPaymentImpl as its query class.
        NoteReceivableInfo cancel = new NoteReceivableInfo();
        cancel.setSubBizType("note_cancle");
        bundles.getImpl(VERSION, INoteReceivablePretreat.class, cancel).appendData(cancel);
        assertEquals(List.of(CancleReceivableImpl.class.getName(), QueryPaymentImpl.class.getName()),
                List.of(cancel.getImplClassName(), cancel.getQueryImplClassName()));
        // A sub-business type with no implementation throws with its name in the message as given.
        NoteReceivableInfo release = new NoteReceivableInfo();
        release.setSubBizType("remove_pledge");
        assertEquals("未找到remove_pledge业务的实现类型。", assertThrows(EBServiceException.class,
                () -> bundles.getImpl(VERSION, INoteReceivablePretreat.class, release).appendData(release)).getMessage());

        // The detail pretreat picks its class from the header's sub-business type: "reply" and
        // "info" each map to one class.
        for (String[] row : new String[][]{{"reply", DetailImpl.class.getName()}, {"info", BillInfoImpl.class.getName()}}) {
            NoteDetailRequest request = new NoteDetailRequest();
            request.setHeader(header(ACC_A, "queryNoteDetail", row[0]));
            request.setBody(new NoteDetailRequestBody());
            bundles.getImpl(VERSION, INoteDetailPretreat.class, request).appendData(request);
            assertEquals(row[1], request.getImplClassName());
        }
        // An unmapped sub-business type such as "hold" throws with its name in the message.
        NoteDetailRequest hold = new NoteDetailRequest();
        hold.setHeader(header(ACC_A, "queryNoteDetail", "hold"));
        hold.setBody(new NoteDetailRequestBody());
        assertEquals("未找到hold业务的实现类型。", assertThrows(EBServiceException.class,
                () -> bundles.getImpl(VERSION, INoteDetailPretreat.class, hold).appendData(hold)).getMessage());
    }
}
