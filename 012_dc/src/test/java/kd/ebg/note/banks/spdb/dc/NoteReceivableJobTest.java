/*
 * Sends noteReceivable batches and then queryNoteReceivable for each receivable operation, two
 * notes at a time. run() sends a batch, checks that each note was SUBMITED under a bankRefKey of
 * its own with one request per note, then syncs and checks for SUCCESS and, where given, the
 * noteStatus. send() and query() wait on NoteReceivableInfoService until the stored infos change
 * state. The endorsed infos returned by run() feed the later cancel step. The pledge and sign-in
 * refusals go through send() alone and check both that the info is FAIL and that the request count
 * did not change.
 */
package kd.ebg.note.banks.spdb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.ebg.note.banks.spdb.dc.services.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.NoteReceivableMethod;
import kd.ebg.note.business.noteReceivable.QueryNoteReceivableMethod;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableBody;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableDetail;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableRequest;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.stubs.front.spdb.SpdbFront;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

/**
 * noteReceivable then queryNoteReceivable for each receivable operation SPDB_DC registers (routed by
 * NoteRecivableAdapterImpl): sign, endorse, discount, present for payment, pledge, and cancel of the endorsement,
 * two notes each (one note a bank batch), against the front-end stand-in.
 */
class NoteReceivableJobTest {

    private static final String LOGIN = "SPDB-R-LOGIN";
    private static final String ACC = "97010078801300002";
    private static final String MASTER = "2000100002";
    /**
     * Computed once when the class loads. The same yyyyMMdd value goes into bill numbers, booking
     * dates and cancel dates.
     */
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);

    @Test
    void eachReceivableOperationIsSentThenSynced() {
        SpdbFront front = SpdbTestSupport.front();
        SpdbTestSupport.login(LOGIN, ACC, MASTER, "上海测试贸易有限公司");

        // sign (EE06, synced by EE26): one note signed, one refused
        List<NoteReceivableInfo> signed = run("SPDB-R-SIGN", "note_signin", "EE06", List.of(
                note("s1", "1000.00", d -> { d.setOtherInfo("SU01"); d.setReserved2("01"); }),
                note("s2", "2000.00", d -> d.setOtherInfo("SU03"))), null);
        signed.forEach(info -> assertEquals(SigninNoteReceivableImpl.class.getName(), info.getImplClassName()));
        // The signResults are sorted, so the order in which the two one-note requests arrived does
        // not matter.
        assertEquals(List.of("SU01", "SU03"), front.received("EE06").stream().map(r -> r.body.getChildText("signResult")).sorted().toList());

        // endorse (EE12, EE26), discount (EE07, EE28), present for payment (EE14, EE26), pledge (FE09, EE28)
        List<NoteReceivableInfo> endorsed = run("SPDB-R-END", "note_endorse", "EE12", twoNotes(), "100006");
        run("SPDB-R-DIS", "note_discount", "EE07", twoNotes(), "110106");
        run("SPDB-R-PAY", "present_payment", "EE14", twoNotes(), "200006");
        // pledge is only done with this bank as pledgee: two notes pledged to it, one to another bank refused unsent
        Consumer<NoteReceivableDetail> toThisBank = d -> d.setOppAccName("上海浦东发展银行上海分行");
        run("SPDB-R-PLG", "pledge_note", "FE09", List.of(note("p1", "1500.00", toThisBank), note("p2", "2500.50", toThisBank)), "180006");
        assertEquals("上海测试贸易有限公司", last(front, "FE09").getChildText("pledgerName"));
        assertEquals("上海浦东发展银行上海分行", last(front, "FE09").getChildText("pledgeeName"));
        int pledgesBefore = front.received("FE09").size();
        // Uses send() and not run(), because a refused note ends in FAIL and not SUBMITED. The
        // FE09 count then shows it was never sent.
        send("SPDB-R-PLG2", "pledge_note", List.of(note("p3", "100.00", d -> { })))
                .forEach(info -> {
                    assertEquals(PaymentState.FAIL.getId(), info.getStatus(), info.getErrorMsg());
                    assertTrue(info.getErrorMsg().contains("质押业务只做本行为质权人的质押业务"), info.getErrorMsg());
                });
        assertEquals(pledgesBefore, front.received("FE09").size());

        // cancel (FE05, EE26) of the endorsements: names each one's businessId and date
        List<NoteReceivableDetail> cancels = new ArrayList<>();
        // Each cancel detail uses the endorsement's bankRefKey both as its own bankRefKey and as
        // reserved1, with today as bankRefDate.
        for (NoteReceivableInfo info : endorsed) {
            cancels.add(note("c" + info.getDetailSeqId(), info.getAmount().toPlainString(), d -> {
                d.setBillNo(info.getBillNo());
                d.setBankRefKey(info.getBankRefKey());
                d.setBankRefDate(TODAY);
                d.setReserved1(info.getBankRefKey());
            }));
        }
        run("SPDB-R-CAN", "note_cancle", "FE05", cancels, null);
        List<SpdbFront.Received> sentCancels = front.received("FE05");
        // Each of the last two FE05 requests carries one list entry. Its oldTransJnlNo must match
        // an endorsement's bankRefKey, and both sides are sorted before the comparison.
        assertEquals(endorsed.stream().map(NoteReceivableInfo::getBankRefKey).sorted().toList(),
                sentCancels.subList(sentCancels.size() - 2, sentCancels.size()).stream()
                        .map(r -> r.body.getChild("lists").getChild("list").getChildText("oldTransJnlNo")).sorted().toList());

        // a sign-in reply of a kind the plug-in does not know fails before anything is sent
        int sentBefore = front.received("EE06").size();
        // Every note uses operationCode "99" in place of the default "03", so the whole batch is
        // expected to fail unsent.
        List<NoteReceivableInfo> refused = send("SPDB-R-BAD", "note_signin", List.of(
                note("x1", "10.00", d -> d.setOperationCode("99")), note("x2", "20.00", d -> d.setOperationCode("99"))));
        refused.forEach(info -> {
            assertEquals(PaymentState.FAIL.getId(), info.getStatus());
            assertTrue(info.getErrorMsg().contains("不支持的签收类型：99"), info.getErrorMsg());
        });
        assertEquals(sentBefore, front.received("EE06").size());
    }

    /**
     * Both notes use the defaults, and their amounts add up to 4000.50.
     */
    private static List<NoteReceivableDetail> twoNotes() {
        return List.of(note("n1", "1500.00", d -> { }), note("n2", "2500.50", d -> { }));
    }

    private static NoteReceivableDetail note(String detailSeqID, String amount, Consumer<NoteReceivableDetail> more) {
        NoteReceivableDetail detail = new NoteReceivableDetail();
        detail.setDetailSeqID(detailSeqID);
        detail.setOppAmount(amount);
        // The number is made from the prefix, TODAY, "00000" and detailSeqID.hashCode() % 10000.
        // For "n1" the hash is 110*31 + 49 = 3459, so the number ends in "000003459".
        detail.setBillNo("5102290000112" + TODAY + "00000" + detailSeqID.hashCode() % 10000);
        detail.setDraftType("AC01");
        detail.setTransferFlag("EM00");
        detail.setOperationCode("03");
        detail.setBankRefKey("EB" + detailSeqID);
        detail.setBookingDate(TODAY);
        detail.setDueDate(LocalDate.now().plusMonths(3));
        detail.setOppAccName("上海对手方有限公司");
        detail.setOppAccNo("6214000" + detailSeqID);
        detail.setOppBankName("中国银行上海分行");
        detail.setOppCnapsCode("104290000033");
        detail.setAcceptorAccNo("6213000001");
        detail.setAcceptorCnapsCode("102290000022");
        detail.setDisCountRate("2.35");
        detail.setDiscountType("1");
        detail.setDisCountAmount(amount);
        detail.setOtherInfo("SM00");
        detail.setAutoAccept("0");
        // The consumer runs last, so anything it sets overrides the defaults above.
        more.accept(detail);
        return detail;
    }

    /** Sends, checks each note is with the bank under a businessId of its own, syncs and checks each is done. */
    private static List<NoteReceivableInfo> run(String batch, String subBizType, String transCode,
                                                List<NoteReceivableDetail> details, String noteStatus) {
        SpdbFront front = SpdbTestSupport.front();
        // The count before sending lets the check below demand exactly two new requests, one for
        // each note. run() therefore needs exactly two details.
        int sentBefore = front.received(transCode).size();
        List<NoteReceivableInfo> sent = send(batch, subBizType, details);
        sent.forEach(info -> assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), subBizType + ": " + info.getErrorMsg()));
        // Two distinct bankRefKeys show that each note went to the bank under its own businessId.
        assertEquals(2, sent.stream().map(NoteReceivableInfo::getBankRefKey).distinct().count(), subBizType);
        assertEquals(sentBefore + 2, front.received(transCode).size(), subBizType);
        List<NoteReceivableInfo> synced = query(batch);
        synced.forEach(info -> {
            assertEquals(PaymentState.SUCCESS.getId(), info.getStatus(), subBizType + ": " + info.getBankMsg());
            // A null noteStatus skips the status check; the sign and cancel steps pass null.
            if (noteStatus != null) {
                assertEquals(noteStatus, info.getNoteStatus(), subBizType);
            }
        });
        return synced;
    }

    private static List<NoteReceivableInfo> send(String batch, String subBizType, List<NoteReceivableDetail> details) {
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batch);
        body.setDetails(new ArrayList<>(details));
        body.setTotalCount(details.size());
        // The total is summed from oppAmount starting at 0.00, so every batch passes the total
        // check.
        body.setTotalAmount(details.stream().map(d -> new BigDecimal(d.getOppAmount()))
                .reduce(new BigDecimal("0.00"), BigDecimal::add).toPlainString());
        NoteReceivableRequest request = new NoteReceivableRequest();
        request.setHeader(SpdbTestSupport.header(ACC, "noteReceivable", subBizType));
        request.setBody(body);
        try {
            // The checked exception is rethrown as an AssertionError because callers use this
            // helper without a throws clause.
            new NoteReceivableMethod().executeClientRequest(request, SpdbTestSupport.context(LOGIN, ACC, "noteReceivable", subBizType));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Like the payable wait, this ends on any state that is not PACKAGED, SUBMITTING or
        // INITIAL. That includes FAIL, which the refusal checks rely on.
        return SpdbTestSupport.waitFor(batch + " sent", () -> NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().allMatch(info -> info.getStatus() != PaymentState.PACKAGED.getId()
                        && info.getStatus() != PaymentState.SUBMITTING.getId() && info.getStatus() != PaymentState.INITIAL.getId()));
    }

    private static List<NoteReceivableInfo> query(String batch) {
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batch);
        body.setReserved1("unittest");
        QueryNoteReceivableRequest request = new QueryNoteReceivableRequest();
        request.setHeader(SpdbTestSupport.header(ACC, "queryNoteReceivable", "queryNoteReceivable"));
        request.setBody(body);
        try {
            new QueryNoteReceivableMethod().executeClientRequest(request,
                    SpdbTestSupport.context(LOGIN, ACC, "queryNoteReceivable", "queryNoteReceivable"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Done once every info of the batch has a lastSyncTime.
        return SpdbTestSupport.waitFor(batch + " synced", () -> NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().allMatch(info -> info.getLastSyncTime() != null));
    }

    /**
     * Returns the body of the newest recorded request for the code; it throws if none has been
     * recorded.
     */
    private static Element last(SpdbFront front, String transCode) {
        List<SpdbFront.Received> received = front.received(transCode);
        return received.get(received.size() - 1).body;
    }

}
