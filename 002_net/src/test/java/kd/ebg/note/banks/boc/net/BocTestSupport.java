/*
 * Helpers the BOC_NET tests share to drive the note jobs end to end against one in-process
 * BocFront. front() starts the app host and, once per JVM, the front; login() stores a bank login
 * pointing at that front and an account on it. context() and header() build what a request handler
 * would set, and pay, receive and their sync counterparts call the business methods, then poll the
 * stored records with waitFor. A test must call login for its login and account before any job
 * helper, because the jobs read the settings and the account that login stored.
 */
package kd.ebg.note.banks.boc.net;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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
import kd.ebg.note.business.noteDetail.NoteDetailMethod;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequestBody;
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
import kd.ebg.note.stubs.front.boc.BocFront;

/**
 * What the BOC_NET tests share: the started app, one front-end stand-in for the JVM, bank logins on it (each its own
 * customer number and password) with an account on each, the context the handler would build, and the runs of the
 * pay-type jobs up to the states their bank tasks stored.
 */
final class BocTestSupport {

    /**
     * Bank version that login stores with each account and that context sets as bankVersionID.
     */
    static final String VERSION = "BOC_NET";
    /**
     * Created lazily by front() and kept for the rest of the JVM; nothing here stops it.
     */
    private static BocFront front;

    private BocTestSupport() {
    }

    /**
     * synchronized so that concurrent callers start the front only once. TestHost.start() runs on
     * every call, before the null check.
     */
    static synchronized BocFront front() {
        TestHost.start();
        if (front == null) {
            try {
                // A start failure is rethrown unchecked and front stays null, so the next call
                // tries again.
                front = BocFront.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // the bank's 5 s pause between calls is off for the tests
            new BankBusinessConfig().getAllPropertyConfigItems().get(0).setCurrentValues(List.of("false"));
        }
        return front;
    }

    /** A bank login on the stand-in (customer custid, password oprpwd) and an account on it. */
    static void login(String bankLoginId, String accNo, String custid, String oprpwd, String accName) {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("ip", "127.0.0.1");
        // front() here also starts the host and the front if no test has done so yet.
        settings.put("exchangePort", String.valueOf(front().port()));
        settings.put("exchangeProtocol", "http");
        settings.put("charset", "UTF-8");
        settings.put("timeout", "1");
        settings.put("custid", custid);
        // The operator id is derived from the customer number: custid C4001 gives OPC4001.
        settings.put("cusopr", "OP" + custid);
        // This is the password the sign-on sends; LoginJobTest passes a wrong one here to make
        // sign-on fail.
        settings.put("oprpwd", oprpwd);
        settings.put("termid", "E127000000001");
        TestHost.storeLoginSettings(TestHost.TENANT, bankLoginId, settings);
        TestHost.storeAccount(TestHost.TENANT, accNo, bankLoginId, VERSION);
        // The stored account row is reloaded by number and tenant so the name and CNAPS code,
        // which storeAccount does not take, can be set and saved.
        DynamicObject acnt = BusinessDataServiceHelper.loadSingle(BankAcntRepository.ENTITY, "acc_no",
                new QFilter[]{new QFilter("acc_no", "=", accNo), new QFilter("custom_id", "=", TestHost.TENANT)});
        acnt.set("acc_name", accName);
        acnt.set("cnaps", "104100000004");
        SaveServiceHelper.save(new DynamicObject[]{acnt});
    }

    /** The context the handler sets before the 013 method runs. */
    static EBContext context(String bankLoginId, String accNo, String bizName, String subBizName) {
        // The tenant context is set before the bank account is looked up below.
        TestHost.context(TestHost.TENANT);
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(TestHost.TENANT)
                .bankLoginID(bankLoginId).bankVersionID(VERSION).bizName(bizName).subBizName(subBizName).build();
        context.setBankAcnt(SpringContextUtil.getBean(BankAcntRepository.class).findByAccNoAndCustomID(accNo, TestHost.TENANT));
        // It is stored as the current context, which later calls read without a login argument;
        // for example, searchLock() then returns the same access as searchLock(login). Each helper
        // call replaces it.
        EBContext.setContext(context);
        return context;
    }

    /**
     * Every request is in CNY and stamped with the current time. The account passed here should
     * match the one given to context for the same call.
     */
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

    /** A payable note to this payee; isNewECDS "1" classic, "0" new generation. */
    static NotePayableDetail payable(String detailSeqID, String amount, String billNo, String payeeAcc, String isNewECDS) {
        NotePayableDetail detail = new NotePayableDetail();
        detail.setDetailSeqID(detailSeqID);
        detail.setAmount(new BigDecimal(amount));
        // Register batches pass null; receive batches pass the bill number that queryPay read
        // back.
        detail.setBillNo(billNo);
        detail.setDraftType("AC01");
        detail.setTransferFlag("EM00");
        detail.setBookingDate(LocalDate.now());
        // Due six months after today, so the note is never already due when a test runs.
        detail.setDueDate(LocalDate.now().plusMonths(6));
        // The payee name embeds the account: 650001 gives 北京收款方650001有限公司.
        detail.setPayeeAccName("北京收款方" + payeeAcc + "有限公司");
        detail.setPayeeAccNo(payeeAcc);
        detail.setPayeeCnapsCode("104100000004");
        detail.setPayeeBankName("中国银行北京分行");
        detail.setAcceptorAccName("北京承兑方有限公司");
        // NoteDetailJobTest expects this acceptor account back on each listed note.
        detail.setAcceptorAccNo("7000000001");
        detail.setAcceptorBankCnaps("102100099996");
        detail.setAcceptorBankName("中国工商银行北京分行");
        detail.setIsNewECDS(isNewECDS);
        return detail;
    }

    /** Sends a payable batch and waits until its bank task stored what the bank answered. */
    static List<NotePayableInfo> pay(String login, String acc, String batch, String subBizType, List<NotePayableDetail> details) {
        NotePayableBody body = new NotePayableBody();
        body.setBatchSeqId(batch);
        body.setDetails(new ArrayList<>(details));
        // Totals are derived from the details: amounts 10.00 and 20.00 give count 2 and total
        // 30.00. The 0.00 seed keeps two decimals when the list is empty.
        body.setTotalCount(details.size());
        body.setTotalAmount(details.stream().map(NotePayableDetail::getAmount).reduce(new BigDecimal("0.00"), BigDecimal::add).toPlainString());
        NotePayableRequest request = new NotePayableRequest();
        request.setHeader(header(acc, "notePayable", subBizType));
        request.setBody(body);
        // Unlike the other job helpers, this call is not wrapped, so anything it throws reaches
        // the test as it is.
        new NotePayableMethod().executeClientRequest(request, context(login, acc, "notePayable", subBizType));
        // The wait ends once no record is PACKAGED, SUBMITTING or INITIAL, so FAIL ends it too and
        // callers assert the state themselves. An empty list passes at once, since allMatch holds
        // over no elements.
        return waitFor(batch + " sent", () -> NotePayableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().allMatch(info -> info.getStatus() != PaymentState.PACKAGED.getId()
                        && info.getStatus() != PaymentState.SUBMITTING.getId() && info.getStatus() != PaymentState.INITIAL.getId()));
    }

    /** Asks for a payable batch's sync and waits until the sync task stored the bank's answer. */
    static List<NotePayableInfo> queryPay(String login, String acc, String batch) {
        QueryNotePayableBody body = new QueryNotePayableBody();
        body.setBatchSeqId(batch);
        body.setReserved1("unittest");
        QueryNotePayableRequest request = new QueryNotePayableRequest();
        request.setHeader(header(acc, "queryNotePayable", "queryNotePayable"));
        request.setBody(body);
        try {
            new QueryNotePayableMethod().executeClientRequest(request, context(login, acc, "queryNotePayable", "queryNotePayable"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The wait ends when every record has a last sync time, so a batch synced earlier passes
        // on the first read.
        return waitFor(batch + " synced", () -> NotePayableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().allMatch(info -> info.getLastSyncTime() != null));
    }

    /** A receivable operation on a note; isNewECDS "1" classic, "0" new generation. */
    static NoteReceivableDetail receivable(String detailSeqID, String billNo, String amount, String operationCode, String isNewECDS) {
        NoteReceivableDetail detail = new NoteReceivableDetail();
        detail.setDetailSeqID(detailSeqID);
        detail.setBillNo(billNo);
        // The amount is kept as text; receive parses it with BigDecimal, so it must be a plain
        // decimal.
        detail.setOppAmount(amount);
        detail.setDraftType("AC01");
        detail.setTransferFlag("EM00");
        detail.setOperationCode(operationCode);
        // The booking date is the ISO date with its dashes removed, which gives eight digits.
        detail.setBookingDate(LocalDate.now().toString().replace("-", ""));
        detail.setDueDate(LocalDate.now().plusMonths(6));
        // The counterparty name and account both come from the detail id: e1 gives 上海被背书人e1有限公司
        // and 6200e1, and NoteDetailJobTest checks that name on the note's back.
        detail.setOppAccName("上海被背书人" + detailSeqID + "有限公司");
        detail.setOppAccNo("6200" + detailSeqID);
        detail.setOppBankName("招商银行上海分行");
        detail.setOppCnapsCode("308290003011");
        detail.setAcceptorAccNo("7000000001");
        detail.setAcceptorCnapsCode("102100099996");
        detail.setDisCountRate("2.35");
        detail.setDiscountType("1");
        detail.setDisCountAmount(amount);
        detail.setSettleWay("SM00");
        detail.setAutoAccept("0");
        detail.setIsNewECDS(isNewECDS);
        return detail;
    }

    /** Sends a receivable batch and waits until its bank task stored what the bank answered. */
    static List<NoteReceivableInfo> receive(String login, String acc, String batch, String subBizType, List<NoteReceivableDetail> details) {
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batch);
        body.setDetails(new ArrayList<>(details));
        body.setTotalCount(details.size());
        // The totals follow the same rule as in pay, but each amount is parsed from its oppAmount
        // text.
        body.setTotalAmount(details.stream().map(d -> new BigDecimal(d.getOppAmount())).reduce(new BigDecimal("0.00"), BigDecimal::add).toPlainString());
        NoteReceivableRequest request = new NoteReceivableRequest();
        request.setHeader(header(acc, "noteReceivable", subBizType));
        request.setBody(body);
        // Checked exceptions become AssertionError, so the test fails at this call.
        try {
            new NoteReceivableMethod().executeClientRequest(request, context(login, acc, "noteReceivable", subBizType));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return waitFor(batch + " sent", () -> NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().allMatch(info -> info.getStatus() != PaymentState.PACKAGED.getId()
                        && info.getStatus() != PaymentState.SUBMITTING.getId() && info.getStatus() != PaymentState.INITIAL.getId()));
    }

    /** Asks for a receivable batch's sync and waits until the sync task stored the bank's answer. */
    static List<NoteReceivableInfo> queryReceive(String login, String acc, String batch) {
        // The receivable sync request carries a NoteReceivableBody and not a separate query body
        // type.
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batch);
        body.setReserved1("unittest");
        QueryNoteReceivableRequest request = new QueryNoteReceivableRequest();
        request.setHeader(header(acc, "queryNoteReceivable", "queryNoteReceivable"));
        request.setBody(body);
        try {
            new QueryNoteReceivableMethod().executeClientRequest(request, context(login, acc, "queryNoteReceivable", "queryNoteReceivable"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return waitFor(batch + " synced", () -> NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().allMatch(info -> info.getLastSyncTime() != null));
    }

    /** queryNoteDetail of this kind (reply, hold, info) for the account; isNewECDS "1" classic, "0" new generation. */
    static List<Detail> detail(String login, String acc, String subBizType, String noteNo, String isNewECDS) {
        NoteDetailRequestBody body = new NoteDetailRequestBody();
        body.setDraftType("AC01");
        body.setTranType("10");
        body.setPageNum(1);
        // NoteDetailJobTest passes null here for the reply and hold lists and a note number for
        // info.
        body.setNoteNo(noteNo);
        body.setIsNewECDS(isNewECDS);
        NoteDetailRequest request = new NoteDetailRequest();
        request.setHeader(header(acc, "queryNoteDetail", subBizType));
        request.setBody(body);
        try {
            // The details come back from this call directly, without polling. Only
            // MalformedURLException is caught, so an EBServiceException reaches the caller;
            // NoteDetailJobTest relies on this for hold with isNewECDS 0.
            return new NoteDetailMethod().executeClientRequest(request, context(login, acc, "queryNoteDetail", subBizType)).getBody().getDetails();
        } catch (java.net.MalformedURLException e) {
            throw new AssertionError(e);
        }
    }

    /** Polls until the value passes (30 s at most). */
    static <T> T waitFor(String what, Supplier<T> value, Predicate<T> done) {
        // The deadline is 30 000 ms after the first read.
        long end = System.currentTimeMillis() + 30_000;
        // The first read happens before the loop, so a value that is already done returns without
        // sleeping.
        T current = value.get();
        while (!done.test(current)) {
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop here with the last value in the message.
                fail("timed out waiting for " + what + ": " + current);
            }
            try {
                // A 100 ms pause between reads gives roughly 300 reads before the deadline.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the test fails.
                Thread.currentThread().interrupt();
                fail(e);
            }
            current = value.get();
        }
        return current;
    }
}
