/*
 * Drives the ABC_DC note jobs end to end against the AbcDcFront server started here. start() boots
 * the test host and front, then stores one login and four accounts. Each test builds requests with
 * header() and context() and runs a client method. It then uses await() to wait for the
 * asynchronous tasks that write NotePayableInfo and NoteReceivableInfo rows. Assertions compare
 * both the stored or queried states and the XML roots the front recorded under each transaction
 * code. All tests share the accounts and the front, so each test uses its own batch sequence ids
 * to keep the stored rows apart.
 */
package kd.ebg.note.banks.abc.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.note.banks.abc.dc.service.note.detail.flow.NoteFlowImpl;
import kd.ebg.note.banks.abc.dc.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.business.noteDetail.NoteDetailMethod;
import kd.ebg.note.business.noteDetail.atomic.INoteDetail;
import kd.ebg.note.business.notePayable.atomic.INotePayable;
import kd.ebg.note.business.noteUpdateStatus.NoteStatusUpdateMethod;
import kd.ebg.note.business.noteinfo.QueryNoteInfoMethod;
import kd.ebg.note.business.notePayable.NotePayableMethod;
import kd.ebg.note.business.notePayable.QueryNotePayableMethod;
import kd.ebg.note.business.noteReceivable.NoteReceivableMethod;
import kd.ebg.note.business.noteReceivable.QueryNoteReceivableMethod;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;
import kd.ebg.note.common.entity.biz.noteinfo.DetailResponseBody;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusDetail;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusUpdateBody;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusUpdateRequest;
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
import kd.ebg.note.stubs.front.abc.AbcDcFront;

import org.jdom2.Element;
import org.jdom2.filter.ElementFilter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The business jobs of ABC_DC run behind the licence check, from the 013 methods, against the
 * stand-in of the bank's front-end.
 */
class AbcDcJobsTest {

    /**
     * Login id under which start() stores the settings and binds all four accounts. context()
     * passes it as bankLoginID, so every call resolves these settings.
     */
    static final String LOGIN = "ABC-LOGIN";
    /**
     * A issues notes and endorses. B receives, signs, endorses and presents. C takes endorsements
     * and discounts. D is used only by the note-detail test.
     */
    static final String ACC_A = "6228480010000000011";
    static final String ACC_B = "6228480010000000022";
    static final String ACC_C = "6228480010000000033";
    static final String ACC_D = "6228480010000000044";
    static AbcDcFront front;

    @BeforeAll
    static void start() throws Exception {
        // The host must be up before anything can be stored through it, so this call comes first.
        TestHost.start();
        front = AbcDcFront.start();
        // The exchange and proxy ports are read from the running front, so the bank messages of
        // every job reach it on the local address.
        TestHost.storeLoginSettings(TestHost.TENANT, LOGIN, Map.of("ip", "127.0.0.1",
                "exchangePort", String.valueOf(front.port()), "frontProxy_Port", String.valueOf(front.proxyPort()),
                "charset", "GBK", "CorpNo", "ABC-CORP", "OpNo", "0001", "waiting4Data", "10", "timeout", "1"));
        // Binding each account to LOGIN and the bank version id lets context() find it by number
        // and tenant.
        TestHost.storeAccount(TestHost.TENANT, ACC_A, LOGIN, Constants.bankVersionId);
        TestHost.storeAccount(TestHost.TENANT, ACC_B, LOGIN, Constants.bankVersionId);
        TestHost.storeAccount(TestHost.TENANT, ACC_C, LOGIN, Constants.bankVersionId);
        TestHost.storeAccount(TestHost.TENANT, ACC_D, LOGIN, Constants.bankVersionId);
    }

    /** The context the handler sets: tenant, bank login and version, the stored account. */
    static EBContext context(String acc, String bizName) {
        // Every client call gets a fresh context set as current, so each call names its own
        // account and business. bizName and subBizName always carry the same value here.
        TestHost.context(TestHost.TENANT);
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(TestHost.TENANT)
                .bankLoginID(LOGIN).bankVersionID(Constants.bankVersionId).bizName(bizName).subBizName(bizName).build();
        context.setBankAcnt(SpringContextUtil.getBean(BankAcntRepository.class).findByAccNoAndCustomID(acc, TestHost.TENANT));
        EBContext.setContext(context);
        return context;
    }

    /**
     * Every header fixes currency CNY and stamps the current time. The customId is always the test
     * tenant.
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

    /** Polls until the condition holds (at most 20 s). */
    static <T> T await(Supplier<T> value, java.util.function.Predicate<T> done) throws InterruptedException {
        // 200 tries with a 100 ms sleep bound the wait to about 20 s. On timeout the supplier runs
        // once more, so its latest value appears in the error.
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
     * Keeps the input order, so a sorted detail list becomes a list of strings that assertEquals
     * can compare in one step.
     */
    static <T> List<String> field(List<T> details, Function<T, String> getter) {
        return details.stream().map(getter).collect(Collectors.toList());
    }

    static String text(Element root, String name) {
        // Returns the trimmed text of the first element with that name anywhere below root, in
        // document order. The element need not be a direct child.
        return root.getDescendants(new ElementFilter(name)).next().getTextTrim();
    }

    /**
     * Pass billNo null when issuing, because the bank assigns the number. Pass the bank-assigned
     * number for revocation or cancellation. The due date is six months from today and the booking
     * date is today. The cancel test clears the booking date to provoke a rejection.
     */
    static NotePayableDetail payableNote(String detailSeqID, String amount, String billNo, String payee) {
        NotePayableDetail detail = new NotePayableDetail();
        detail.setDetailSeqID(detailSeqID);
        detail.setAmount(new BigDecimal(amount));
        detail.setBillNo(billNo);
        detail.setDraftType("AC01");
        detail.setTransferFlag("EM00");
        detail.setDueDate(LocalDate.now().plusMonths(6));
        detail.setBookingDate(LocalDate.now());
        detail.setPayeeAccNo(payee);
        detail.setPayeeAccName("乙公司");
        detail.setPayeeBankName("中国工商银行北京分行");
        detail.setPayeeCnapsCode("102100099996");
        detail.setAcceptorAccName("中国农业银行北京分行");
        detail.setAcceptorBankCnaps("103100000026");
        detail.setAcceptorBankName("中国农业银行北京分行");
        detail.setDrawerCnapsCode("103100000026");
        detail.setDrawerCnapsName("中国农业银行北京分行");
        return detail;
    }

    /**
     * The amount stays a string, as oppAmount; receive() parses it to sum the batch. operationCode
     * and bankRefKey come from a detail() answer when signing, and are null for endorse, discount
     * and payment.
     */
    static NoteReceivableDetail receivableNote(String detailSeqID, String billNo, String amount, String opp, String operationCode, String bankRefKey) {
        NoteReceivableDetail detail = new NoteReceivableDetail();
        detail.setDetailSeqID(detailSeqID);
        detail.setBillNo(billNo);
        detail.setOppAmount(amount);
        detail.setOppAccNo(opp);
        detail.setOppAccName("丙公司");
        detail.setOppBankName("中国工商银行北京分行");
        detail.setOppCnapsCode("102100099996");
        detail.setOperationCode(operationCode);
        detail.setBankRefKey(bankRefKey);
        detail.setOtherInfo("SU00");
        detail.setDraftType("AC01");
        detail.setTransferFlag("EM00");
        detail.setIssueDate(LocalDate.now());
        detail.setDueDate(LocalDate.now().plusMonths(6));
        detail.setAcceptorCnapsCode("103100000026");
        detail.setAcceptorBankName("中国农业银行北京分行");
        return detail;
    }

    /** Sends a payable batch and waits until the async task has stored the bank's answer. */
    static List<NotePayableInfo> pay(String acc, String batchSeqId, String subBizType, List<NotePayableDetail> details) throws Exception {
        // totalCount and totalAmount are derived from the details, so they always agree. For
        // example, 1000.00 + 2500.50 gives count 2 and "3500.50".
        NotePayableBody body = new NotePayableBody();
        body.setBatchSeqId(batchSeqId);
        body.setDetails(details);
        body.setTotalCount(details.size());
        body.setTotalAmount(details.stream().map(NotePayableDetail::getAmount).reduce(BigDecimal.ZERO, BigDecimal::add).toString());
        NotePayableRequest request = new NotePayableRequest();
        request.setHeader(header(acc, "notePayable", subBizType));
        request.setBody(body);
        new NotePayableMethod().executeClientRequest(request, context(acc, "notePayable"));
        // An empty result also satisfies allMatch. The wait therefore ends as soon as rows are
        // absent or all are at least SUBMITED, and callers then read the errorMsg or status stored
        // per row.
        return await(() -> NotePayableInfoService.getInstance().selectByBatchSeqID(batchSeqId),
                infos -> infos.stream().allMatch(i -> i.getStatus() >= PaymentState.SUBMITED.getId()));
    }

    /** Runs queryNotePayable, waits for the bank sync it starts, and runs it again for the synced states. */
    static List<QueryNotePayableDetail> queryPayable(String acc, String batchSeqId) throws Exception {
        // The first run starts the bank sync. The wait then holds until each row was synced or
        // already reached SUCCESS, and the second run reads the stored result.
        QueryNotePayableBody body = new QueryNotePayableBody();
        body.setBatchSeqId(batchSeqId);
        QueryNotePayableRequest request = new QueryNotePayableRequest();
        request.setHeader(header(acc, "queryNotePayable", "queryNotePayable"));
        request.setBody(body);
        new QueryNotePayableMethod().executeClientRequest(request, context(acc, "queryNotePayable"));
        await(() -> NotePayableInfoService.getInstance().selectByBatchSeqID(batchSeqId),
                infos -> infos.stream().allMatch(i -> i.getLastSyncTime() != null || i.getStatus() >= PaymentState.SUCCESS.getId()));
        // The details are copied into a new list, so sorting never touches the list held by the
        // response.
        List<QueryNotePayableDetail> details = new ArrayList<>(new QueryNotePayableMethod()
                .executeClientRequest(request, context(acc, "queryNotePayable")).getBody().getDetails());
        // The sort is by string. "BANK_FAIL" comes before "BANK_PROCESSING", which comes before
        // "BANK_SUCCESS", and bill number breaks ties. Assertions rely on this order; for example,
        // the cancel batch lists the rejected line first.
        details.sort(Comparator.comparing(QueryNotePayableDetail::getEbStatus).thenComparing(QueryNotePayableDetail::getBillNo));
        return details;
    }

    static List<NoteReceivableInfo> receive(String acc, String batchSeqId, String subBizType, List<NoteReceivableDetail> details) throws Exception {
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batchSeqId);
        body.setDetails(details);
        body.setTotalCount(details.size());
        // Amounts are parsed from strings. A non-numeric oppAmount throws NumberFormatException
        // before the request is built.
        body.setTotalAmount(details.stream().map(d -> new BigDecimal(d.getOppAmount())).reduce(BigDecimal.ZERO, BigDecimal::add).toString());
        NoteReceivableRequest request = new NoteReceivableRequest();
        request.setHeader(header(acc, "noteReceivable", subBizType));
        request.setBody(body);
        new NoteReceivableMethod().executeClientRequest(request, context(acc, "noteReceivable"));
        return await(() -> NoteReceivableInfoService.getInstance().selectByBatchSeqID(batchSeqId),
                infos -> infos.stream().allMatch(i -> i.getStatus() >= PaymentState.SUBMITED.getId()));
    }

    /**
     * Same two-step flow as queryPayable, with the query body built as a NoteReceivableBody that
     * carries only the batch id.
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
        // Same string ordering as the payable query, so failed lines sort first and in-progress
        // lines come before successes.
        details.sort(Comparator.comparing(NoteReceivableDetail::getEbStatus).thenComparing(NoteReceivableDetail::getBillNo));
        return details;
    }

    /** queryNoteDetail: the notes waiting for this account's answer, of one business type. */
    static List<Detail> detail(String acc, String tranType) throws Exception {
        // Only page 1 and draft type AC01 are asked for, under sub-business "sign". The sort
        // compares amount strings, which matches numeric order only for equal lengths: "800.00"
        // comes before "900.00", but "1000.00" would come before "900.00".
        NoteDetailRequestBody body = new NoteDetailRequestBody();
        body.setDraftType("AC01");
        body.setTranType(tranType);
        body.setPageNum(1);
        NoteDetailRequest request = new NoteDetailRequest();
        request.setHeader(header(acc, "queryNoteDetail", "sign"));
        request.setBody(body);
        List<Detail> details = new ArrayList<>(new NoteDetailMethod().executeClientRequest(request, context(acc, "sign")).getBody().getDetails());
        details.sort(Comparator.comparing(Detail::getAmount));
        return details;
    }

    @Test
    void payableIssueRevokeAndCancelThenQuery() throws Exception {
        // issue two notes to B; the bank answers each with a note number of its own, waiting for B to receive it
        pay(ACC_A, "ABC-P-REG", "remit_register", List.of(payableNote("r1", "1000.00", null, ACC_B), payableNote("r2", "2500.50", null, ACC_B)));
        List<QueryNotePayableDetail> issued = queryPayable(ACC_A, "ABC-P-REG");
        assertEquals(List.of("BANK_PROCESSING", "BANK_PROCESSING"), field(issued, QueryNotePayableDetail::getEbStatus));
        assertEquals(List.of("030001", "030001"), field(issued, QueryNotePayableDetail::getNoteStatus));
        // The two notes must receive distinct bill numbers from the bank.
        assertTrue(issued.get(0).getBillNo().startsWith("1103") && !issued.get(0).getBillNo().equals(issued.get(1).getBillNo()));
        // One CQRM42 message arrives per issued note.
        assertEquals(2, front.received("CQRM42").size());
        // The message carries BillAmtTo 999999999.00 rather than either note's amount of 1000.00
        // or 2500.50.
        assertEquals("999999999.00", text(front.received("CQRM42").get(0), "BillAmtTo"));

        // revoke the first; withdraw the prompt for receipt of the second, once more without an issue date
        pay(ACC_A, "ABC-P-REV", "remit_revocation", List.of(payableNote("v1", "1000.00", issued.get(0).getBillNo(), ACC_B)));
        NotePayableDetail cancel = payableNote("c1", "2500.50", issued.get(1).getBillNo(), ACC_B);
        // Both cancel lines target the second note. The undated copy is refused before submission
        // and stores its own errorMsg, while the dated line goes on to the bank.
        cancel.setTranType("03");
        NotePayableDetail undated = payableNote("c2", "2500.50", issued.get(1).getBillNo(), ACC_B);
        undated.setTranType("03");
        undated.setBookingDate(null);
        List<NotePayableInfo> sent = pay(ACC_A, "ABC-P-CAN", "remit_cancle", List.of(cancel, undated));
        assertEquals("提交银行过程中出现异常,票据出票日期为空。", sent.stream().filter(i -> "c2".equals(i.getDetailSeqId())).findFirst().get().getErrorMsg());

        // The revocation batch has one line, so its single status is checked directly.
        List<QueryNotePayableDetail> revoked = queryPayable(ACC_A, "ABC-P-REV");
        assertEquals(List.of("BANK_SUCCESS"), field(revoked, QueryNotePayableDetail::getEbStatus));
        assertEquals("000002", revoked.get(0).getNoteStatus());
        List<QueryNotePayableDetail> cancelled = queryPayable(ACC_A, "ABC-P-CAN");
        // After sorting, the refused undated line (c2) comes first. The line at index 1 is the
        // bank-accepted cancellation whose bankMsg is checked.
        assertEquals(List.of("BANK_FAIL", "BANK_SUCCESS"), field(cancelled, QueryNotePayableDetail::getEbStatus));
        assertEquals("提示收票撤销成功", cancelled.get(1).getBankMsg());
        // The accepted cancellation must reach the front as a CQRM03 message whose IdNb is the
        // second note's number.
        assertTrue(front.received("CQRM03").stream().anyMatch(ap -> issued.get(1).getBillNo().equals(text(ap, "IdNb"))));
    }

    @Test
    void receivableSignEndorseDiscountPayAndCancelThenQuery() throws Exception {
        // 800.00 and 900.00 make B's detail list sort as n1 then n2.
        pay(ACC_A, "ABC-R-ISS", "remit_register", List.of(payableNote("i1", "800.00", null, ACC_B), payableNote("i2", "900.00", null, ACC_B)));
        // Only notes B must answer under type "03" are listed. The assertion on two confirms that
        // both issued notes reached B.
        List<Detail> waiting = detail(ACC_B, "03");
        assertEquals(2, waiting.size());
        String n1 = waiting.get(0).getNoteNo();
        String n2 = waiting.get(1).getNoteNo();

        // B signs both; a third line names a reply type the bank has not got
        NoteReceivableDetail unknownType = receivableNote("s3", n1, "800.00", ACC_A, "99", null);
        receive(ACC_B, "ABC-R-SIGN", "note_signin", List.of(receivableNote("s1", n1, "800.00", ACC_A, "03", waiting.get(0).getBankRefKey()),
                receivableNote("s2", n2, "900.00", ACC_A, "03", waiting.get(1).getBankRefKey()), unknownType));
        List<NoteReceivableDetail> signed = queryReceivable(ACC_B, "ABC-R-SIGN");
        assertEquals(List.of("BANK_FAIL", "BANK_SUCCESS", "BANK_SUCCESS"), field(signed, NoteReceivableDetail::getEbStatus));

        // B endorses both to C; C signs the first, B withdraws the second
        receive(ACC_B, "ABC-R-END", "note_endorse", List.of(receivableNote("e1", n1, "800.00", ACC_C, null, null),
                receivableNote("e2", n2, "900.00", ACC_C, null, null)));
        // C's waiting notes under type "10", listed after B endorses both notes to C.
        List<Detail> toC = detail(ACC_C, "10");
        // The bankRefKey is picked by note number rather than by index, so C signs exactly n1.
        receive(ACC_C, "ABC-R-SIGN-C", "note_signin", List.of(receivableNote("s1", n1, "800.00", ACC_B, "10",
                toC.stream().filter(d -> d.getNoteNo().equals(n1)).findFirst().get().getBankRefKey())));
        // B withdraws only the n2 endorsement, so after sorting the endorse batch shows n1 still
        // in progress and n2 done.
        receive(ACC_B, "ABC-R-CAN", "note_cancle", List.of(receivableNote("x1", n2, "900.00", ACC_C, "10", null)));
        assertEquals(List.of("BANK_PROCESSING", "BANK_SUCCESS"), field(queryReceivable(ACC_B, "ABC-R-END"), NoteReceivableDetail::getEbStatus));
        List<NoteReceivableDetail> withdrawn = queryReceivable(ACC_B, "ABC-R-CAN");
        assertEquals(List.of("BANK_SUCCESS"), field(withdrawn, NoteReceivableDetail::getEbStatus));
        assertEquals("030006", withdrawn.get(0).getNoteStatus());

        // C discounts the note it holds now; B presents the other one for payment
        NoteReceivableDetail discount = receivableNote("d1", n1, "800.00", "0", null, null);
        discount.setDisCountAmount("790.00");
        discount.setDisCountRate("3.25");
        receive(ACC_C, "ABC-R-DIS", "note_discount", List.of(discount));
        Element discounted = front.received("CFRT56").get(0);
        // The CFRT56 message must carry the face amount 800.00 as BillAmt and the discount amount
        // 790.00 as PayAmt.
        assertEquals("800.00 790.00", text(discounted, "BillAmt") + " " + text(discounted, "PayAmt"));
        receive(ACC_B, "ABC-R-PAY", "present_payment", List.of(receivableNote("p1", n2, "900.00", ACC_A, null, null)));
        assertEquals(List.of("BANK_SUCCESS"), field(queryReceivable(ACC_C, "ABC-R-DIS"), NoteReceivableDetail::getEbStatus));
        assertEquals(List.of("BANK_SUCCESS"), field(queryReceivable(ACC_B, "ABC-R-PAY"), NoteReceivableDetail::getEbStatus));
    }

    @Test
    void noteDetailListsWaitingNotesWithReplyAndFlow() throws Exception {
        // The issue goes to D, so D's detail answers hold only this test's notes.
        pay(ACC_A, "ABC-D-ISS", "remit_register", List.of(payableNote("i1", "700.00", null, ACC_D), payableNote("i2", "710.00", null, ACC_D)));
        List<Detail> waiting = detail(ACC_D, "03");
        assertEquals(List.of("700.00", "710.00"), field(waiting, Detail::getAmount));
        assertEquals(List.of(ACC_A, ACC_A), field(waiting, Detail::getDrawerAccNo));
        // Every waiting note needs a bankRefKey beginning with "BC" and an issue date, since
        // signing later uses the key.
        assertTrue(waiting.stream().allMatch(d -> d.getBankRefKey().startsWith("BC") && d.getIssueDate() != null));
        // The front must have recorded exactly two CQRT09 messages whose DbAccNo is D.
        assertEquals(2, front.received("CQRT09").stream().filter(ap -> text(ap, "DbAccNo").equals(ACC_D)).count());

        // a note A holds since its receipt, endorsed to D: the answer carries its flow
        receive(ACC_A, "ABC-D-END", "note_endorse", List.of(receivableNote("e1", "110300000000000000000000000777", "720.00", ACC_D, null, null)));
        // The endorsement answer must list A as applicant. Its flow holds one side entry, with
        // subType "010" and account A.
        List<Detail> endorsed = detail(ACC_D, "10");
        assertEquals(1, endorsed.size());
        assertEquals(ACC_A, endorsed.get(0).getApplicantAcNo());
        assertEquals(List.of("010"), field(endorsed.get(0).getNoteSidesInfo(), NoteSidesInfo::getSubType));
        assertEquals(List.of(ACC_A), field(endorsed.get(0).getNoteSidesInfo(), NoteSidesInfo::getAccountNo));

        // Type "20" has no match for sub-business "sign". The job fails with EBServiceException
        // instead of returning an empty list.
        assertEquals("回复类子业务类型: sign的业务种类：20无法进行匹配。不支持改业务。",
                assertThrows(EBServiceException.class, () -> detail(ACC_D, "20")).getMessage());
    }

    @Test
    void noteInfoIsNotOfferedByThisBank() {
        // No bank message is expected. The method itself refuses ABC_DC with EBPreCheckException,
        // because no INoteInfo implementation is offered.
        NoteInfoRequest request = new NoteInfoRequest();
        request.setHeader(header(ACC_A, "queryNoteInfo", "queryNoteInfo"));
        request.setBody(new DetailResponseBody());
        assertEquals("s:ABC_DC 银行不支持该业务接口INoteInfo", assertThrows(EBPreCheckException.class,
                () -> new QueryNoteInfoMethod().executeClientRequest(request, context(ACC_A, "queryNoteInfo"))).getMessage());
    }

    @Test
    void statusUpdateChangesAStoredBatch() throws Exception {
        // two revocations of notes the bank does not know: it refuses both
        List<NotePayableInfo> refused = pay(ACC_A, "ABC-U", "remit_revocation",
                List.of(payableNote("u1", "10.00", "110300000000000000000000000901", ACC_B), payableNote("u2", "20.00", "110300000000000000000000000902", ACC_B)));
        // Status integers are compared as a list. Both rows must hold 13 after the refusal.
        assertEquals(List.of(13, 13), field(refused, i -> String.valueOf(i.getStatus())).stream().map(Integer::valueOf).collect(Collectors.toList()));
        NoteStatusUpdateMethod method = new NoteStatusUpdateMethod();
        // modifyStatus 11 is refused with IllegalArgumentException before any row is touched.
        assertEquals("修改状态枚举有误", assertThrows(IllegalArgumentException.class,
                () -> method.executeClientRequest(statusUpdate(statusNote("u1", 11)), context(ACC_A, "noteStatusUpdate"))).getMessage());

        // u9 names no detail stored under ABC-U. Its line comes back with update status BANK_FAIL
        // and its own message, while u1 and u2 are updated.
        List<NoteStatusDetail> updated = method.executeClientRequest(statusUpdate(statusNote("u1", 12), statusNote("u2", 12), statusNote("u9", 12)),
                context(ACC_A, "noteStatusUpdate")).getBody().getDetails();
        // Only the two real lines carry an ebStatus worth checking, so the subList stops before
        // u9.
        assertEquals(List.of("BANK_SUCCESS", "BANK_SUCCESS"), field(updated.subList(0, 2), NoteStatusDetail::getEbStatus));
        assertEquals(List.of("BANK_SUCCESS", "BANK_SUCCESS", "BANK_FAIL"), field(updated, NoteStatusDetail::getUpdateStatus));
        assertEquals(List.of("修改状态完成", "修改状态完成", "查询出多条记录放弃更新操作。"), field(updated, NoteStatusDetail::getEbStatusMsg));
        // Every stored row of the batch must end with status SUCCESS and bakStatus FAIL.
        for (NotePayableInfo info : NotePayableInfoService.getInstance().selectByBatchSeqID("ABC-U")) {
            assertEquals(PaymentState.SUCCESS.getId(), info.getStatus());
            assertEquals(PaymentState.FAIL.getId(), info.getBakStatus());
        }
    }

    /**
     * The batch id is fixed to ABC-U, so these lines only address the status-update test's batch.
     */
    static NoteStatusDetail statusNote(String detailSeqID, int modifyStatus) {
        NoteStatusDetail detail = new NoteStatusDetail();
        detail.setBatchSeqID("ABC-U");
        detail.setDetailSeqID(detailSeqID);
        detail.setModifyStatus(modifyStatus);
        detail.setUpdateReason("checked with the bank by phone");
        return detail;
    }

    static NoteStatusUpdateRequest statusUpdate(NoteStatusDetail... details) {
        NoteStatusUpdateBody body = new NoteStatusUpdateBody();
        // The varargs are copied into a mutable list. totalcount is the argument count, 3 for the
        // u1/u2/u9 call.
        body.setDetails(new ArrayList<>(List.of(details)));
        body.setTotalcount(details.length);
        NoteStatusUpdateRequest request = new NoteStatusUpdateRequest();
        request.setHeader(header(ACC_A, "noteStatusUpdate", "noteStatusUpdate"));
        request.setBody(body);
        return request;
    }

    @Test
    void bankBundleLooksUpThisVersion() {
        // An implementation is looked up by bank version, interface and class name. A class that
        // does not implement the interface is refused, as is an unknown version such as ABC_XX.
        // ABC_DC maps to the short name "ABC".
        BankBundleManager bundle = BankBundleManager.getInstance();
        assertTrue(bundle.getImplByClassName("ABC_DC", INotePayable.class, RegisterNotePayableImpl.class.getName()) instanceof RegisterNotePayableImpl);
        assertEquals("s:ABC_DC 银行不支持该业务接口INoteDetail", assertThrows(EBPreCheckException.class,
                () -> bundle.getImplByClassName("ABC_DC", INoteDetail.class, NoteFlowImpl.class.getName())).getMessage());
        assertEquals("不支持的 s：ABC_XX", assertThrows(EBPreCheckException.class,
                () -> bundle.getImplByClassName("ABC_XX", INotePayable.class, RegisterNotePayableImpl.class.getName())).getMessage());
        assertEquals("ABC", bundle.getBankShortName("ABC_DC"));
    }
}
