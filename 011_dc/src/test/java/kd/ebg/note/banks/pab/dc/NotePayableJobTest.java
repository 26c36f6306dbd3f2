/*
 * Drives the payable flow end to end. Each helper sends a batch through NotePayableMethod or
 * QueryNotePayableMethod, then polls the stored infos of that batch until the background tasks
 * settle them. The steps depend on each other in order: accept, cancel and receive reuse bank
 * references that register and accept stored, so no later step can run alone. `start` marks where
 * this test's requests begin in the front's shared log, so sent() skips requests of other tests. A
 * second test checks that a register the front reports only as submitted stays SUBMITED after the
 * query.
 */
package kd.ebg.note.banks.pab.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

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
import kd.ebg.note.stubs.front.pab.PabFront;

import org.junit.jupiter.api.Test;

/**
 * notePayable then queryNotePayable for each payable operation the PAB pretreat routes (register, accept,
 * cancel, receive), against the front-end stand-in.
 */
class NotePayableJobTest {

    /**
     * Fixed payee, acceptor and drawer data, with a due date six months after today. bankRefKey is
     * null for register and comes from an earlier step's stored info otherwise.
     */
    private static NotePayableDetail note(String detailSeqID, String amount, String bankRefKey) {
        NotePayableDetail detail = new NotePayableDetail();
        detail.setDetailSeqID(detailSeqID);
        detail.setAmount(new BigDecimal(amount));
        detail.setBankRefKey(bankRefKey);
        detail.setDraftType("AC01");
        detail.setDueDate(LocalDate.now().plusMonths(6));
        detail.setPayeeAccNo("6222000099990001");
        detail.setPayeeAccName("收款公司");
        detail.setPayeeCnapsCode("307584007998");
        detail.setAcceptorAccNo(PabDcTestHost.ACC);
        detail.setAcceptorAccName("出票公司");
        detail.setAcceptorBankCnaps("307584007998");
        detail.setDrawerCnapsCode("307584007998");
        detail.setAutoAccept("1");
        detail.setAutoReceive("0");
        detail.setGrdBag("1");
        detail.setDesc("申请撤回");
        return detail;
    }

    /** Sends the batch and waits until the bank tasks have stored what the front-end answered. */
    private static List<NotePayableInfo> pay(String subBizType, String batch, NotePayableDetail... details) {
        NotePayableBody body = new NotePayableBody();
        body.setBatchSeqId(batch);
        // Passes a growable ArrayList copy rather than the fixed-size list that List.of gives.
        body.setDetails(new ArrayList<>(List.of(details)));
        body.setTotalCount(details.length);
        // Batch total is the sum of the detail amounts; for example 1000.00 + 250.50 + 300.00
        // gives "1550.50".
        body.setTotalAmount(List.of(details).stream().map(NotePayableDetail::getAmount).reduce(BigDecimal.ZERO, BigDecimal::add).toPlainString());
        NotePayableRequest request = new NotePayableRequest();
        request.setHeader(PabDcTestHost.header("notePayable", subBizType));
        request.setBody(body);
        new NotePayableMethod().executeClientRequest(request, PabDcTestHost.context("notePayable", subBizType));
        // Settles once every stored info is SUBMITED or FAIL; an info rejected before sending
        // counts as settled through FAIL.
        return PabDcTestHost.await(() -> stored(batch), i -> i.getStatus() == PaymentState.SUBMITED.getId() || i.getStatus() == PaymentState.FAIL.getId());
    }

    /** Asks for the batch's states and waits until the query tasks have synced every note sent to the bank. */
    private static List<NotePayableInfo> query(String batch) throws Exception {
        QueryNotePayableBody body = new QueryNotePayableBody();
        body.setBatchSeqId(batch);
        QueryNotePayableRequest request = new QueryNotePayableRequest();
        request.setHeader(PabDcTestHost.header("queryNotePayable", "queryNotePayable"));
        request.setBody(body);
        new QueryNotePayableMethod().executeClientRequest(request, PabDcTestHost.context("queryNotePayable", "queryNotePayable"));
        // Settles once each info is FAIL or has a last sync time, so a note still SUBMITED after a
        // sync also counts as settled.
        return PabDcTestHost.await(() -> stored(batch), i -> i.getStatus() == PaymentState.FAIL.getId() || i.getLastSyncTime() != null);
    }

    /**
     * Sorted by detail seq id, so with single-digit ids ("r1" < "r2" < "r3") list index matches
     * the order the details were sent.
     */
    private static List<NotePayableInfo> stored(String batch) {
        List<NotePayableInfo> infos = new ArrayList<>(NotePayableInfoService.getInstance().selectByBatchSeqID(batch));
        infos.sort(Comparator.comparing(NotePayableInfo::getDetailSeqId));
        return infos;
    }

    /**
     * Log position recorded by the first test; the second test does not set it.
     */
    private static int start;

    /** The rows of what this test sent the front-end under the trade code (and transNo). */
    private static List<JSONObject> sent(PabFront front, String tradeCode, String transNo) {
        // Looks only at requests from `start` onward, flattens every reqInfoList row, and keeps
        // rows of any transNo when transNo is null.
        return front.received().subList(start, front.received().size()).stream().filter(r -> r.tradeCode().equals(tradeCode))
                .flatMap(r -> r.body().getJSONObject("requestDto").getJSONArray("reqInfoList").toJavaList(JSONObject.class).stream())
                .filter(row -> transNo == null || transNo.equals(row.getString("transNo"))).collect(Collectors.toList());
    }

    @Test
    void registerAcceptCancelAndReceiveAreSentAndSynced() throws Exception {
        PabFront front = PabDcTestHost.start();
        // Recorded before any request, because the front and its log outlive earlier tests.
        start = front.received().size();

        // register: P70101 then the issue confirm P70104 for each note; the query (P70109) brings the bill numbers
        List<NotePayableInfo> registered = pay("remit_register", "PAB-P-REG", note("r1", "1000.00", null), note("r2", "250.50", null),
                note("r3", "300.00", null));
        registered.forEach(i -> assertEquals(PaymentState.SUBMITED.getId(), i.getStatus()));
        // Amounts are compared as sorted strings, and "1000.00" < "250.50" < "300.00" in string
        // order, so the expected list is already sorted.
        assertEquals(List.of("1000.00", "250.50", "300.00"), sent(front, "P70104", "NES.001.20.00P").stream()
                .map(row -> row.getString("transAmt")).sorted().collect(Collectors.toList()));
        registered = query("PAB-P-REG");
        for (NotePayableInfo info : registered) {
            assertEquals(PaymentState.SUCCESS.getId(), info.getStatus());
            // Each synced bill number must be 30 characters long and start with "5".
            assertTrue(info.getBillNo().startsWith("5") && info.getBillNo().length() == 30, info.getBillNo());
            assertEquals("STBL1", info.getNoteStatus());
        }
        // Index 1 is r2, the 250.50 note, after the sort by detail seq id.
        assertEquals("000000025050", registered.get(1).getEndNo());

        // accept the registered notes, one more with a bank reference the plug-in cannot split
        List<NotePayableInfo> accepted = pay("remit_accept", "PAB-P-ACC", note("a1", "1000.00", registered.get(0).getBankRefKey()),
                note("a2", "250.50", registered.get(1).getBankRefKey()), note("a3", "1.00", "100001"));
        // a3's reference "100001" has no "_" to split, so it fails at submit without being sent,
        // leaving only a1 and a2 on the wire.
        assertEquals(PaymentState.FAIL.getId(), accepted.get(2).getStatus());
        assertTrue(accepted.get(2).getErrorMsg().endsWith("bankRefKey不满足条件，无法处理"), accepted.get(2).getErrorMsg());
        // The billId sent for accept is the first "_" part of each registered reference.
        assertEquals(registered.subList(0, 2).stream().map(i -> i.getBankRefKey().split("_")[0]).sorted().collect(Collectors.toList()),
                sent(front, "P70104", "NES.002.20.00P").stream().map(row -> row.getString("billId")).sorted().collect(Collectors.toList()));
        accepted = query("PAB-P-ACC");
        assertEquals(PaymentState.SUCCESS.getId(), accepted.get(0).getStatus());
        assertEquals(PaymentState.SUCCESS.getId(), accepted.get(1).getStatus());
        assertEquals(PaymentState.FAIL.getId(), accepted.get(2).getStatus());

        // cancel (withdraw) the two acceptance applications by their billId_hldrId_transId_msgId
        List<NotePayableInfo> cancelled = pay("remit_cancle", "PAB-P-CAN", note("c1", "1000.00", accepted.get(0).getBankRefKey()),
                note("c2", "250.50", accepted.get(1).getBankRefKey()));
        assertEquals(accepted.subList(0, 2).stream().map(NotePayableInfo::getReserved3).sorted().collect(Collectors.toList()),
                sent(front, "P70106", null).stream().map(row -> row.getString("transId")).sorted().collect(Collectors.toList()));
        for (NotePayableInfo info : query("PAB-P-CAN")) {
            assertEquals(PaymentState.SUCCESS.getId(), info.getStatus());
            // After the cancel syncs, each stored bank reference has only two "_" parts.
            assertEquals(2, info.getBankRefKey().split("_").length);
        }

        // receive: present the registered notes to their payee (P70104, NES.003), one more with a bank reference the
        // plug-in cannot split; before the query (P70109 by the stored transId) the payee signs the first delivery and
        // refuses the last
        List<NotePayableInfo> received = pay("remit_receive", "PAB-P-RCV", note("v1", "1000.00", registered.get(0).getBankRefKey()),
                note("v2", "250.50", registered.get(1).getBankRefKey()), note("v3", "1.00", "100001"),
                note("v4", "300.00", registered.get(2).getBankRefKey()));
        // Receive's failure message has a different prefix than accept's; endsWith checks only the
        // shared tail.
        assertEquals(PaymentState.FAIL.getId(), received.get(2).getStatus());
        assertTrue(received.get(2).getErrorMsg().endsWith("撤销bankRefKey不满足条件，无法处理"), received.get(2).getErrorMsg());
        assertEquals(List.of("1000.00", "250.50", "300.00"), sent(front, "P70104", "NES.003.20.00P").stream()
                .map(row -> row.getString("transAmt")).sorted().collect(Collectors.toList()));
        // The payee signs v1's delivery and refuses v4's; v2 is left unanswered, and v3 was never
        // sent.
        front.payeeSigns(received.get(0).getReserved3(), "SU00");
        front.payeeSigns(received.get(3).getReserved3(), "SU01");
        received = query("PAB-P-RCV");
        // v1 succeeds, v2 stays SUBMITED with no payee answer, v3 keeps its submit failure, and v4
        // fails on refusal.
        assertEquals(PaymentState.SUCCESS.getId(), received.get(0).getStatus());
        assertEquals(PaymentState.SUBMITED.getId(), received.get(1).getStatus());
        assertEquals(PaymentState.FAIL.getId(), received.get(2).getStatus());
        assertEquals(PaymentState.FAIL.getId(), received.get(3).getStatus());
        // v2's reference extends r2's registered reference with "_" plus its own transId.
        assertTrue(received.get(1).getBankRefKey().startsWith(registered.get(1).getBankRefKey() + "_" + received.get(1).getReserved3()));
        // Searches the front's whole log, so P70109 queries by the stored transId must include
        // both v1 and v2.
        assertTrue(front.received().stream().filter(r -> r.tradeCode().equals("P70109"))
                .map(r -> r.body().getJSONObject("requestDto").getString("transId")).collect(Collectors.toList())
                .containsAll(List.of(received.get(0).getReserved3(), received.get(1).getReserved3())));
    }

    @Test
    void registerOnlySubmittedIsStillProcessing() throws Exception {
        PabFront front = PabDcTestHost.start();
        // Passes the single note's reserved3 to front.submitted before querying, and the note is
        // then expected to stay SUBMITED.
        front.submitted(pay("remit_register", "PAB-P-REG2", note("r9", "100.00", null)).get(0).getReserved3());
        assertEquals(PaymentState.SUBMITED.getId(), query("PAB-P-REG2").get(0).getStatus());
    }
}
