/*
 * Sends notePayable batches and then queryNotePayable for each payable operation. Each step is
 * checked against the requests SpdbFront recorded and against the infos stored by
 * NotePayableInfoService. First three notes are issued. Their bill numbers and business IDs then
 * feed the accept, receive, revoke and cancel steps, so the steps must run in this order. pay()
 * waits until the bank task has left the pending states, and query() waits until every info has a
 * sync time. The last step shows that a batch whose total is wrong is refused before anything is
 * stored or sent.
 */
package kd.ebg.note.banks.spdb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.note.banks.spdb.dc.services.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.business.notePayable.NotePayableMethod;
import kd.ebg.note.business.notePayable.QueryNotePayableMethod;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableBody;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableDetail;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableBody;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.stubs.front.spdb.SpdbFront;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

/**
 * notePayable then queryNotePayable for each payable operation SPDB_DC registers (routed by NotePayableAdapterImpl):
 * issue three notes, then accept, receive, revoke and cancel them, against the front-end stand-in.
 */
class NotePayableJobTest {

    /**
     * These values differ from the other SPDB test classes, so each class works under its own
     * login, account and master number.
     */
    private static final String LOGIN = "SPDB-P-LOGIN";
    private static final String ACC = "97010078801300001";
    private static final String MASTER = "2000100001";

    @Test
    void eachPayableOperationIsSentThenSynced() {
        SpdbFront front = SpdbTestSupport.front();
        SpdbTestSupport.login(LOGIN, ACC, MASTER, "上海测试贸易有限公司");

        // issue (remit_register): one EE02 for the three notes, then EE28 gives each its note number
        List<NotePayableInfo> sentIssue = pay("SPDB-P-REG", "remit_register", List.of(
                note("r1", "100.00", null), note("r2", "250.50", null), note("r3", "49.50", null)), "400.00");
        sentIssue.forEach(info -> {
            assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), info.getBankMsg());
            assertEquals(RegisterNotePayableImpl.class.getName(), info.getImplClassName());
            assertEquals(QueryRegisterNotePayableImpl.class.getName(), info.getQueryImplClassName());
            // All three notes carry the Obssid of the first one, which fits the single EE02 sent
            // for the batch.
            assertEquals(sentIssue.get(0).getObssid(), info.getObssid());
        });
        Element sent = last(front, "EE02");
        assertEquals(MASTER, sent.getChildText("transMasterID"));
        assertEquals("400.00", sent.getChildText("totalAmount"));
        assertEquals(List.of("100.00", "250.50", "49.50"), sent.getChild("lists").getChildren("list").stream()
                .map(list -> list.getChildText("eBillAmount")).collect(Collectors.toList()));
        List<NotePayableInfo> issued = query("SPDB-P-REG");
        issued.forEach(info -> {
            assertEquals(PaymentState.SUCCESS.getId(), info.getStatus(), info.getBankMsg());
            assertTrue(info.getBillNo().startsWith("5310290000013"), info.getBillNo());
            assertEquals("030006", info.getNoteStatus());
        });
        assertEquals(3, issued.stream().map(NotePayableInfo::getBillNo).distinct().count());
        String bill1 = issued.get(0).getBillNo();
        String bill2 = issued.get(1).getBillNo();

        // accept (EE03, synced by EE28), receive (EE04, synced by EE26), revoke (EE11, one note a batch)
        String[][] operations = {{"SPDB-P-ACC", "remit_accept", "EE03", "020006"},
                {"SPDB-P-RCV", "remit_receive", "EE04", "030006"}, {"SPDB-P-REV", "remit_revocation", "EE11", "030006"}};
        for (String[] op : operations) {
            // Both notes point at bill1 and bill2 from the issue step, and 350.50 = 100.00 +
            // 250.50.
            List<NotePayableInfo> sentOnes = pay(op[0], op[1], List.of(note("a1", "100.00", bill1), note("a2", "250.50", bill2)), "350.50");
            sentOnes.forEach(info -> assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), op[1] + ": " + info.getBankMsg()));
            // For the codes that send one note per request, billNos sorts the last two bill
            // numbers. This assertion then needs bill1 to sort before bill2.
            assertEquals(List.of(bill1, bill2), billNos(front, op[2]));
            query(op[0]).forEach(info -> {
                assertEquals(PaymentState.SUCCESS.getId(), info.getStatus(), op[1] + ": " + info.getBankMsg());
                assertEquals(op[3], info.getNoteStatus(), op[1]);
            });
        }
        // The revocation batch is stored under two different bank batch IDs, one for each note.
        assertEquals(2, NotePayableInfoService.getInstance().selectByBatchSeqID("SPDB-P-REV").stream()
                .map(NotePayableInfo::getBankBatchSeqId).distinct().count());

        // cancel (EE05) of the issue: names its businessId and date; synced by EE26
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        List<NotePayableDetail> cancels = new ArrayList<>();
        // Cancels the first two issued notes. Each cancel detail carries the issue's Obssid as
        // flowSerialNo, plus its reserved1, and today's date as bankRefDate.
        for (NotePayableInfo info : issued.subList(0, 2)) {
            NotePayableDetail detail = note("c" + info.getDetailSeqId(), info.getAmount().toPlainString(), info.getBillNo());
            detail.setFlowSerialNo(info.getObssid());
            detail.setReserved1(info.getReserved1());
            detail.setBankRefDate(today);
            cancels.add(detail);
        }
        pay("SPDB-P-CAN", "remit_cancle", cancels, "350.50")
                .forEach(info -> assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), info.getBankMsg()));
        Element cancel = last(front, "EE05");
        // The EE05 request names the note's Obssid as oldTransJnlNo. Because all issued notes
        // share one Obssid, this equals the first note's value as well.
        assertEquals(issued.get(1).getObssid(), cancel.getChildText("oldTransJnlNo"));
        assertEquals(today, cancel.getChildText("oldTransDate"));
        query("SPDB-P-CAN").forEach(info -> assertEquals(PaymentState.SUCCESS.getId(), info.getStatus(), info.getBankMsg()));

        // a batch whose total is not the sum of its notes is refused before anything is stored or sent
        int sentBefore = front.received("EE02").size();
        assertThrows(EBPreCheckException.class, () -> new NotePayableMethod().executeClientRequest(
                request("SPDB-P-BAD", "remit_register", List.of(note("b1", "10.00", null), note("b2", "20.00", null)), "31.00"),
                SpdbTestSupport.context(LOGIN, ACC, "notePayable", "remit_register")));
        // The refused batch ID was never stored, and the EE02 count below shows nothing was sent.
        assertFalse(NotePayableInfoService.getInstance().batchSeqIDExist("SPDB-P-BAD"));
        assertEquals(sentBefore, front.received("EE02").size());
    }

    /**
     * billNo is null when a note is being issued, and holds an issued bill number for the
     * operations that follow.
     */
    private static NotePayableDetail note(String detailSeqID, String amount, String billNo) {
        NotePayableDetail detail = new NotePayableDetail();
        detail.setDetailSeqID(detailSeqID);
        detail.setAmount(new BigDecimal(amount));
        detail.setBillNo(billNo);
        detail.setDraftType("AC01");
        detail.setTransferFlag("EM00");
        detail.setBookingDate(LocalDate.now());
        detail.setDueDate(LocalDate.now().plusMonths(6));
        detail.setPayeeAccName("上海收款方" + detailSeqID + "有限公司");
        detail.setPayeeAccNo("6212000" + detailSeqID);
        detail.setPayeeCnapsCode("102290000011");
        detail.setAcceptorAccName("上海承兑方有限公司");
        detail.setAcceptorAccNo("6213000001");
        detail.setAcceptorBankCnaps("102290000022");
        detail.setAcceptorBankName("中国工商银行上海分行");
        return detail;
    }

    private static NotePayableRequest request(String batchSeqId, String subBizType, List<NotePayableDetail> details, String total) {
        NotePayableBody body = new NotePayableBody();
        body.setBatchSeqId(batchSeqId);
        // The details are copied into a new ArrayList, so the body does not hold the immutable
        // List.of list the callers pass in.
        body.setDetails(new ArrayList<>(details));
        body.setTotalCount(details.size());
        body.setTotalAmount(total);
        NotePayableRequest request = new NotePayableRequest();
        request.setHeader(SpdbTestSupport.header(ACC, "notePayable", subBizType));
        request.setBody(body);
        return request;
    }

    /** Sends the batch and waits until the bank task has stored what the bank answered. */
    private static List<NotePayableInfo> pay(String batchSeqId, String subBizType, List<NotePayableDetail> details, String total) {
        // The wait ends once no info is PACKAGED, SUBMITTING or INITIAL. Any other state, a
        // failure included, ends it too, so callers check for SUBMITED themselves.
        new NotePayableMethod().executeClientRequest(request(batchSeqId, subBizType, details, total),
                SpdbTestSupport.context(LOGIN, ACC, "notePayable", subBizType));
        return SpdbTestSupport.waitFor(batchSeqId + " sent", () -> NotePayableInfoService.getInstance().selectByBatchSeqID(batchSeqId),
                infos -> infos.stream().allMatch(info -> info.getStatus() != PaymentState.PACKAGED.getId()
                        && info.getStatus() != PaymentState.SUBMITTING.getId() && info.getStatus() != PaymentState.INITIAL.getId()));
    }

    /** Asks for the batch's sync and waits until the sync task has stored the bank's answer. */
    private static List<NotePayableInfo> query(String batchSeqId) {
        QueryNotePayableBody body = new QueryNotePayableBody();
        body.setBatchSeqId(batchSeqId);
        body.setReserved1("unittest");
        QueryNotePayableRequest request = new QueryNotePayableRequest();
        request.setHeader(SpdbTestSupport.header(ACC, "queryNotePayable", "queryNotePayable"));
        request.setBody(body);
        // The checked exception is rethrown as an AssertionError because neither this helper nor
        // the test method declares throws.
        try {
            new QueryNotePayableMethod().executeClientRequest(request,
                    SpdbTestSupport.context(LOGIN, ACC, "queryNotePayable", "queryNotePayable"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Done once every info of the batch has a lastSyncTime, which shows the sync task stored
        // an answer for each of them.
        return SpdbTestSupport.waitFor(batchSeqId + " synced", () -> NotePayableInfoService.getInstance().selectByBatchSeqID(batchSeqId),
                infos -> infos.stream().allMatch(info -> info.getLastSyncTime() != null));
    }

    /**
     * Returns the body of the newest recorded request for the code; it throws if nothing has been
     * recorded yet.
     */
    private static Element last(SpdbFront front, String transCode) {
        List<SpdbFront.Received> received = front.received(transCode);
        return received.get(received.size() - 1).body;
    }

    /** The note numbers the stand-in was last sent with this code (one note a request or a list of them). */
    private static List<String> billNos(SpdbFront front, String transCode) {
        Element body = last(front, transCode);
        // With no lists element, each request carried one note, so the last two requests are
        // taken. This works only because each operation sends exactly two notes.
        if (body.getChild("lists") == null) {
            List<SpdbFront.Received> received = front.received(transCode);
            return received.subList(received.size() - 2, received.size()).stream()
                    .map(r -> r.body.getChildText("billNo")).sorted().collect(Collectors.toList());
        }
        return body.getChild("lists").getChildren("list").stream().map(list -> list.getChildText("billNo")).collect(Collectors.toList());
    }
}
