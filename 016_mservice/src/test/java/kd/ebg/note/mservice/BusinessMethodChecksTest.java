/*
 * Calls each note business method directly, the way the handler would, with inputs that the
 * method's own checks refuse, so no bank is reached. A one-time setup stores an account and one
 * submitted payable batch and one submitted receivable batch. context installs an EBContext for
 * that account, and the builders assemble requests whose counts and totals can disagree with their
 * details. The tests check the exception type and message of each refusal, and that refused
 * batches leave stored data unchanged. They also cover query refusals, the repeat-query guard of
 * the query tasks and the per-account limit on detail queries.
 */
package kd.ebg.note.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.note.business.noteDetail.NoteDetailMethod;
import kd.ebg.note.business.notePayable.BankQueryNotePayableTask;
import kd.ebg.note.business.notePayable.NotePayableMethod;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.QueryNotePayableMethod;
import kd.ebg.note.business.noteReceivable.NoteReceivableMethod;
import kd.ebg.note.business.noteReceivable.QueryNoteReceivableMethod;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.BankQueryNoteReceivableTask;
import kd.ebg.note.business.noteUpdateStatus.NoteStatusUpdateMethod;
import kd.ebg.note.business.noteinfo.QueryNoteInfoMethod;
import kd.ebg.note.business.util.CacheQueryPayStorage;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.noteinfo.DetailResponseBody;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableBody;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableDetail;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableBody;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableDetail;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableRequest;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusDetail;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusUpdateBody;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusUpdateRequest;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableBody;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableRequest;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.common.utils.SpringContextUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Behind the licence: each 013 method called the way the handler calls it, with inputs that trip its
 * own checks before any bank is needed (no bank plug-in is registered).
 */
class BusinessMethodChecksTest {

    /**
     * The setup stores this account number for the tenant under bank login MC-LOGIN and version
     * TEST_DC, and every header and context uses it.
     */
    private static final String ACC = "6228000077778888";
    /**
     * Batch ids stored once in setup, so submitting them again must be refused as already
     * existing, and status updates have a real batch to reach.
     */
    private static final String PAYABLE_ON_FILE = "MC-P-ON-FILE";
    private static final String RECEIVABLE_ON_FILE = "MC-R-ON-FILE";
    /**
     * The flag is static, so the storing below runs once while the class stays loaded rather than
     * before every test.
     */
    private static boolean stored;

    @BeforeEach
    void start() {
        TestHost.start();
        // Locking on the class object makes the check and set of stored atomic if tests run
        // concurrently, so the batch ids are saved only once.
        synchronized (BusinessMethodChecksTest.class) {
            if (!stored) {
                TestHost.storeAccount(TestHost.TENANT, ACC, "MC-LOGIN", "TEST_DC");
                NotePayableInfo payable = new NotePayableInfo();
                payable.setBatchSeqId(PAYABLE_ON_FILE);
                payable.setDetailSeqId("d1");
                // Each stored batch has a single detail "d1" in the SUBMITED state; the
                // status-update test reads this state back to confirm nothing changed.
                payable.setStatus(PaymentState.SUBMITED.getId());
                // List.of gives an immutable list, and the ArrayList copy hands save a mutable
                // one.
                NotePayableInfoService.getInstance().save(new ArrayList<>(List.of(payable)));
                NoteReceivableInfo receivable = new NoteReceivableInfo();
                receivable.setBatchSeqId(RECEIVABLE_ON_FILE);
                receivable.setDetailSeqId("d1");
                receivable.setStatus(PaymentState.SUBMITED.getId());
                NoteReceivableInfoService.getInstance().save(new ArrayList<>(List.of(receivable)));
                stored = true;
            }
        }
    }

    /** The context the handler sets before the method runs: tenant, bank login and version, the stored account. */
    private static EBContext context(String subBizName) {
        // createTime is the current time and subBizName varies per test; the "hold" context in the
        // bank query test is built once and reused.
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(TestHost.TENANT)
                .bankLoginID("MC-LOGIN").bankVersionID("TEST_DC").subBizName(subBizName).build();
        // The account is loaded through the repository, so the context holds the stored record
        // rather than one built here.
        context.setBankAcnt(SpringContextUtil.getBean(BankAcntRepository.class).findByAccNoAndCustomID(ACC, TestHost.TENANT));
        // Besides being returned, the context is installed through EBContext.setContext before any
        // method runs.
        EBContext.setContext(context);
        return context;
    }

    /**
     * bizType is used as both the business and the sub-business type; the account and tenant are
     * the ones stored in setup.
     */
    private static EBHeader header(String bizType) {
        EBHeader header = new EBHeader();
        header.setBizType(bizType);
        header.setSubBizType(bizType);
        header.setAccNo(ACC);
        header.setCustomId(TestHost.TENANT);
        header.setCurrency("CNY");
        header.setRequestTime(System.currentTimeMillis());
        return header;
    }

    /**
     * Count and total are passed separately from the details so a test can make them disagree;
     * payable("MC-P1", new ArrayList<>(), 2, "30.00") declares two notes but carries none.
     */
    private static NotePayableRequest payable(String batchSeqId, List<NotePayableDetail> details, int count, String total) {
        NotePayableBody body = new NotePayableBody();
        body.setBatchSeqId(batchSeqId);
        body.setDetails(details);
        body.setTotalCount(count);
        body.setTotalAmount(total);
        NotePayableRequest request = new NotePayableRequest();
        request.setHeader(header("notePayable"));
        request.setBody(body);
        return request;
    }

    private static NotePayableDetail payableNote(String detailSeqID, String amount) {
        NotePayableDetail detail = new NotePayableDetail();
        detail.setDetailSeqID(detailSeqID);
        detail.setAmount(new BigDecimal(amount));
        return detail;
    }

    /**
     * Same shape as payable, but the header's business type is noteReceivable.
     */
    private static NoteReceivableRequest receivable(String batchSeqId, List<NoteReceivableDetail> details, int count, String total) {
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batchSeqId);
        body.setDetails(details);
        body.setTotalCount(count);
        body.setTotalAmount(total);
        NoteReceivableRequest request = new NoteReceivableRequest();
        request.setHeader(header("noteReceivable"));
        request.setBody(body);
        return request;
    }

    /**
     * Receivable notes carry the amount as the String oppAmount, while payable notes take a
     * BigDecimal amount.
     */
    private static NoteReceivableDetail receivableNote(String detailSeqID, String amount) {
        NoteReceivableDetail detail = new NoteReceivableDetail();
        detail.setDetailSeqID(detailSeqID);
        detail.setOppAmount(amount);
        return detail;
    }

    /**
     * The detail id is fixed at "d1", the detail stored in setup, and the tests vary only the
     * batch id and the status.
     */
    private static NoteStatusDetail statusNote(String batchSeqID, int modifyStatus) {
        NoteStatusDetail detail = new NoteStatusDetail();
        detail.setBatchSeqID(batchSeqID);
        detail.setDetailSeqID("d1");
        detail.setModifyStatus(modifyStatus);
        detail.setUpdateReason("checked by hand");
        return detail;
    }

    /**
     * The declared count is set apart from the detail list, just as in the submission builders.
     */
    private static NoteStatusUpdateRequest statusUpdate(List<NoteStatusDetail> details, int count) {
        NoteStatusUpdateBody body = new NoteStatusUpdateBody();
        body.setDetails(details);
        body.setTotalcount(count);
        NoteStatusUpdateRequest request = new NoteStatusUpdateRequest();
        request.setHeader(header("noteStatusUpdate"));
        request.setBody(body);
        return request;
    }

    @Test
    void notePayableRefusesBadBatchesAndStoresNothing() {
        NotePayableMethod method = new NotePayableMethod();
        EBContext context = context("notePayable");
        // Null details are refused with EBPreCheckException.
        assertEquals("应付票据明细不能为空", assertThrows(EBPreCheckException.class,
                () -> method.executeClientRequest(payable("MC-P1", null, 0, "0.00"), context)).getMessage());
        // An empty list against a declared count of 2 fails as IllegalArgumentException, and the
        // message shows both numbers: the actual (0) and the declared (2).
        assertEquals("提交的付款单总数(0)和该批次指示的总笔数(2)不符", assertThrows(IllegalArgumentException.class,
                () -> method.executeClientRequest(payable("MC-P1", new ArrayList<>(), 2, "30.00"), context)).getMessage());
        // With details and count agreeing at zero, a batch id of a single space is still refused
        // as blank.
        assertEquals("批次号不能为空", assertThrows(EBPreCheckException.class,
                () -> method.executeClientRequest(payable(" ", new ArrayList<>(), 0, "0.00"), context)).getMessage());
        // The stored batch id trips the existence check, here as IllegalStateException, while the
        // receivable method throws EBPreCheckException for the same case.
        assertEquals("batchSeqID 已经存在", assertThrows(IllegalStateException.class,
                () -> method.executeClientRequest(payable(PAYABLE_ON_FILE, new ArrayList<>(), 0, "0.00"), context)).getMessage());
        // Two notes both numbered d1, with a matching count of 2, reach the duplicate check, and
        // the message names the repeated id.
        List<NotePayableDetail> twice = Arrays.asList(payableNote("d1", "10.00"), payableNote("d1", "20.00"));
        assertEquals("deetailSeqID 重复 : d1", assertThrows(IllegalStateException.class,
                () -> method.executeClientRequest(payable("MC-P1", twice, 2, "30.00"), context)).getMessage());
        // None of the refused calls stored MC-P1.
        assertFalse(NotePayableInfoService.getInstance().batchSeqIDExist("MC-P1"));
    }

    @Test
    void noteReceivableRefusesBadBatchesAndStoresNothing() {
        NoteReceivableMethod method = new NoteReceivableMethod();
        EBContext context = context("noteReceivable");
        assertEquals("应收票据明细不能为空", assertThrows(EBPreCheckException.class,
                () -> method.executeClientRequest(receivable("MC-R1", null, 0, "0.00"), context)).getMessage());
        assertEquals("提交的付款单总数(0)和该批次指示的总笔数(2)不符", assertThrows(IllegalArgumentException.class,
                () -> method.executeClientRequest(receivable("MC-R1", new ArrayList<>(), 2, "30.00"), context)).getMessage());
        assertEquals("批次号不能为空", assertThrows(EBPreCheckException.class,
                () -> method.executeClientRequest(receivable("", new ArrayList<>(), 0, "0.00"), context)).getMessage());
        assertEquals("batchSeqID 已经存在", assertThrows(EBPreCheckException.class,
                () -> method.executeClientRequest(receivable(RECEIVABLE_ON_FILE, new ArrayList<>(), 0, "0.00"), context)).getMessage());
        List<NoteReceivableDetail> twice = Arrays.asList(receivableNote("d1", "10.00"), receivableNote("d1", "20.00"));
        assertEquals("deetailSeqID 重复 : d1", assertThrows(IllegalStateException.class,
                () -> method.executeClientRequest(receivable("MC-R1", twice, 2, "30.00"), context)).getMessage());
        assertFalse(NoteReceivableInfoService.getInstance().batchSeqIDExist("MC-R1"));
    }

    @Test
    void queryMethodsRefuseBlankAndUnknownBatches() {
        QueryNotePayableMethod payable = new QueryNotePayableMethod();
        QueryNoteReceivableMethod receivable = new QueryNoteReceivableMethod();
        EBContext context = context("query");
        // Each query is run twice: once with no batch id and once with an id that was never
        // stored.
        for (String batchSeqId : new String[]{null, "MC-NO-SUCH"}) {
            QueryNotePayableBody payableBody = new QueryNotePayableBody();
            payableBody.setBatchSeqId(batchSeqId);
            QueryNotePayableRequest payableRequest = new QueryNotePayableRequest();
            payableRequest.setHeader(header("queryNotePayable"));
            payableRequest.setBody(payableBody);
            // The receivable query request takes a NoteReceivableBody that carries only the batch
            // id.
            NoteReceivableBody receivableBody = new NoteReceivableBody();
            receivableBody.setBatchSeqId(batchSeqId);
            QueryNoteReceivableRequest receivableRequest = new QueryNoteReceivableRequest();
            receivableRequest.setHeader(header("queryNoteReceivable"));
            receivableRequest.setBody(receivableBody);
            if (batchSeqId == null) {
                // A missing id fails as IllegalArgumentException in both query methods, with the
                // same message.
                assertEquals("批次流水号 不能为空", assertThrows(IllegalArgumentException.class,
                        () -> payable.executeClientRequest(payableRequest, context)).getMessage());
                assertEquals("批次流水号 不能为空", assertThrows(IllegalArgumentException.class,
                        () -> receivable.executeClientRequest(receivableRequest, context)).getMessage());
            } else {
                EBPreCheckException p = assertThrows(EBPreCheckException.class, () -> payable.executeClientRequest(payableRequest, context));
                EBPreCheckException r = assertThrows(EBPreCheckException.class, () -> receivable.executeClientRequest(receivableRequest, context));
                // An unknown id gives the same error code and message from both methods, with the
                // id echoed at the end.
                for (EBPreCheckException e : new EBPreCheckException[]{p, r}) {
                    assertEquals("unknown_batch", e.getErrorCode());
                    assertEquals("查无此批次号: MC-NO-SUCH", e.getMessage());
                }
            }
        }
    }

    @Test
    void aDuplicateSyncLeavesTheRunningSyncsGuardHeld() {
        // Both bank requests share one header, whose customer id is the tenant, and one batch id,
        // so the guard keys below differ only by their suffix.
        BankHeader header = new BankHeader();
        header.setCustomerID(TestHost.TENANT);
        BankNotePayableRequest payable = new BankNotePayableRequest();
        payable.setHeader(header);
        payable.setBankBatchSeqID("MC-RUNNING");
        BankNoteReceivableRequest receivable = new BankNoteReceivableRequest();
        receivable.setHeader(header);
        receivable.setBankBatchSeqID("MC-RUNNING");
        // Each guard key is tenant + bank batch id + query name, for example TestHost.TENANT +
        // "MC-RUNNING" + "queryNotePayable".
        String payableKey = TestHost.TENANT + "MC-RUNNING" + "queryNotePayable";
        String receivableKey = TestHost.TENANT + "MC-RUNNING" + "queryNoteReceivable";
        // Before either task runs, checkRepeatQuery reports neither key.
        assertFalse(CacheQueryPayStorage.checkRepeatQuery(payableKey));
        assertFalse(CacheQueryPayStorage.checkRepeatQuery(receivableKey));
        new BankQueryNotePayableTask(payable, context("query")).doBiz();
        new BankQueryNoteReceivableTask(receivable, context("query")).doBiz();
        // After doBiz returns, both keys are still reported as repeats.
        assertTrue(CacheQueryPayStorage.checkRepeatQuery(payableKey));
        assertTrue(CacheQueryPayStorage.checkRepeatQuery(receivableKey));
    }

    @Test
    void statusUpdateChecksEveryNoteBeforeChangingAny() {
        NoteStatusUpdateMethod method = new NoteStatusUpdateMethod();
        EBContext context = context("noteStatusUpdate");
        // Null details, and a count that disagrees with an empty list, are both refused as
        // IllegalArgumentException.
        assertEquals("修改明细不能为空", assertThrows(IllegalArgumentException.class,
                () -> method.executeClientRequest(statusUpdate(null, 0), context)).getMessage());
        assertEquals("更新笔数与实际不符", assertThrows(IllegalArgumentException.class,
                () -> method.executeClientRequest(statusUpdate(new ArrayList<>(), 1), context)).getMessage());
        // The first note names the stored batch and is valid, the second has a blank batch id, and
        // the whole request is refused.
        assertEquals("批次号不能为空", assertThrows(IllegalArgumentException.class, () -> method.executeClientRequest(
                statusUpdate(Arrays.asList(statusNote(PAYABLE_ON_FILE, 12), statusNote(" ", 12)), 2), context)).getMessage());
        // Here the batch of the second note was never stored, and the refusal is an
        // IllegalStateException with its own message.
        assertEquals("batchSeqID 不存在", assertThrows(IllegalStateException.class, () -> method.executeClientRequest(
                statusUpdate(Arrays.asList(statusNote(PAYABLE_ON_FILE, 12), statusNote("MC-NOT-ON-FILE", 13)), 2), context)).getMessage());
        // The stored note is still SUBMITED after both mixed requests, so the valid first note was
        // not updated before the bad second one was found.
        assertEquals(PaymentState.SUBMITED.getId(), NotePayableInfoService.getInstance().selectByBatchSeqID(PAYABLE_ON_FILE).get(0).getStatus());
    }

    @Test
    void bankQueriesStopBeforeABankIsNeeded() {
        NoteInfoRequest info = new NoteInfoRequest();
        info.setHeader(header("queryNoteInfo"));
        info.setBody(new DetailResponseBody());
        // With no bank plug-in registered for TEST_DC, the info query is refused as an unsupported
        // bank version.
        assertEquals("不支持的 bankVersionID：TEST_DC", assertThrows(EBPreCheckException.class,
                () -> new QueryNoteInfoMethod().executeClientRequest(info, context("queryNoteInfo"))).getMessage());

        NoteDetailMethod method = new NoteDetailMethod();
        NoteDetailRequestBody body = new NoteDetailRequestBody();
        body.setDraftType("AC01");
        body.setPageNum(1);
        NoteDetailRequest detail = new NoteDetailRequest();
        detail.setHeader(header("queryNoteDetail"));
        detail.setBody(body);
        // The same context object is used for both detail calls below.
        EBContext hold = context("hold");
        // The first detail query reaches the bank-version refusal.
        assertEquals("不支持的 bankVersionID：TEST_DC", assertThrows(EBPreCheckException.class,
                () -> method.executeClientRequest(detail, hold)).getMessage());
        // The second call for the same account is refused by the ten-minute limit, so the first
        // call counted toward that limit even though it failed.
        assertEquals("同一账号十分钟内只能查询一次，请稍后再试", assertThrows(EBServiceException.class,
                () -> method.executeClientRequest(detail, hold)).getMessage());
    }
}
