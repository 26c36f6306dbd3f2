/*
 * Drives the receivable flow. Six notes that PabFront issues to the account are signed, one of
 * them refused. Signed notes are then endorsed, discounted, pledged and presented for payment, and
 * the discount and pledge applications are cancelled. receive sends a batch through
 * NoteReceivableMethod and waits until each stored info is SUBMITED or FAIL; querySucceeded runs
 * the query and asserts that every info not FAIL reached SUCCESS. Later steps take amount, bill
 * number and bank reference from earlier stored infos, so the order inside the test matters.
 * sent() reads the front's log from `start` on.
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

import kd.ebg.note.business.noteReceivable.NoteReceivableMethod;
import kd.ebg.note.business.noteReceivable.QueryNoteReceivableMethod;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableBody;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableDetail;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableRequest;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.stubs.front.pab.PabFront;

import org.junit.jupiter.api.Test;

/**
 * noteReceivable then queryNoteReceivable for each receivable operation the PAB pretreat routes, on notes
 * another client of the bank issued to the account: sign (and refuse), endorse, discount, pledge, present
 * for payment, and cancel of earlier applications.
 */
class NoteReceivableJobTest {

    /**
     * Copies amount, bill number and bank reference from a stored info, so the next operation acts
     * on the state the previous one left.
     */
    private static NoteReceivableDetail note(String detailSeqID, NoteReceivableInfo from) {
        return note(detailSeqID, from.getAmount().toPlainString(), from.getBillNo(), from.getBankRefKey());
    }

    private static NoteReceivableDetail note(String detailSeqID, String amount, String billNo, String bankRefKey) {
        NoteReceivableDetail detail = new NoteReceivableDetail();
        detail.setDetailSeqID(detailSeqID);
        detail.setOppAmount(amount);
        detail.setBillNo(billNo);
        detail.setBankRefKey(bankRefKey);
        detail.setDueDate(LocalDate.now().plusMonths(3));
        detail.setOppAccNo("6222000055550001");
        detail.setOppAccName("被背书公司");
        detail.setOppBankName("平安银行深圳分行");
        detail.setOppCnapsCode("307584007998");
        // Sent as the sign flag for signing; a test overrides it to "SU01" to refuse.
        detail.setOtherInfo("SU00");
        return detail;
    }

    /** Sends the batch and waits until the bank tasks have stored what the front-end answered. */
    private static List<NoteReceivableInfo> receive(String subBizType, String batch, NoteReceivableDetail... details) throws Exception {
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batch);
        body.setDetails(new ArrayList<>(List.of(details)));
        body.setTotalCount(details.length);
        // Batch total is the sum of the opposite amounts; for the signing batch, 100.00 through
        // 600.00 plus 1.00 gives "2101.00".
        body.setTotalAmount(List.of(details).stream().map(d -> new BigDecimal(d.getOppAmount())).reduce(BigDecimal.ZERO, BigDecimal::add).toPlainString());
        NoteReceivableRequest request = new NoteReceivableRequest();
        request.setHeader(PabDcTestHost.header("noteReceivable", subBizType));
        request.setBody(body);
        new NoteReceivableMethod().executeClientRequest(request, PabDcTestHost.context("noteReceivable", subBizType));
        // Settles once every stored info is SUBMITED or FAIL.
        return PabDcTestHost.await(() -> stored(batch), i -> i.getStatus() == PaymentState.SUBMITED.getId() || i.getStatus() == PaymentState.FAIL.getId());
    }

    /** Asks for the batch's states, waits until the query tasks have synced every note sent, and checks all succeeded. */
    private static List<NoteReceivableInfo> querySucceeded(String batch) throws Exception {
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batch);
        QueryNoteReceivableRequest request = new QueryNoteReceivableRequest();
        request.setHeader(PabDcTestHost.header("queryNoteReceivable", "queryNoteReceivable"));
        request.setBody(body);
        new QueryNoteReceivableMethod().executeClientRequest(request, PabDcTestHost.context("queryNoteReceivable", "queryNoteReceivable"));
        // Settles once each info is FAIL or has a last sync time.
        List<NoteReceivableInfo> infos = PabDcTestHost.await(() -> stored(batch), i -> i.getStatus() == PaymentState.FAIL.getId() || i.getLastSyncTime() != null);
        // Infos that already failed are skipped; every other one must be SUCCESS, and the assert
        // message shows its detail id and bank message.
        infos.stream().filter(i -> i.getStatus() != PaymentState.FAIL.getId())
                .forEach(i -> assertEquals(PaymentState.SUCCESS.getId(), i.getStatus(), i.getDetailSeqId() + ": " + i.getBankMsg()));
        return infos;
    }

    private static List<NoteReceivableInfo> stored(String batch) {
        List<NoteReceivableInfo> infos = new ArrayList<>(NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch));
        infos.sort(Comparator.comparing(NoteReceivableInfo::getDetailSeqId));
        return infos;
    }

    /**
     * Log position where this test's requests begin.
     */
    private static int start;

    /** The rows of what this test sent the front-end under the trade code (and transNo). */
    private static List<JSONObject> sent(PabFront front, String tradeCode, String transNo) {
        return front.received().subList(start, front.received().size()).stream().filter(r -> r.tradeCode().equals(tradeCode))
                .flatMap(r -> r.body().getJSONObject("requestDto").getJSONArray("reqInfoList").toJavaList(JSONObject.class).stream())
                .filter(row -> transNo == null || transNo.equals(row.getString("transNo"))).collect(Collectors.toList());
    }

    @Test
    void eachReceivableOperationIsSentAndSynced() throws Exception {
        PabFront front = PabDcTestHost.start();
        start = front.received().size();
        // six notes delivered to the account, signed by the delivery's transId/hldrId/msgId as the bank lists them
        List<NoteReceivableDetail> toSign = new ArrayList<>();
        for (int n = 1; n <= 6; n++) {
            // Amounts run 100.00 to 600.00 as n goes 1 to 6.
            JSONObject issued = front.issueTo("6222000011110009", "出票公司", PabDcTestHost.ACC, "本公司", n + "00.00", "20270301");
            // Reference order is billId_transId_hldrId_msgId, four parts.
            toSign.add(note("s" + n, issued.getString("billMoney"), issued.getString("billNo"), issued.getString("billId") + "_"
                    + issued.getString("transId") + "_" + issued.getString("hldrId") + "_" + issued.getString("msgId")));
        }
        // The sixth note is refused instead of signed.
        toSign.get(5).setOtherInfo("SU01");
        // s7's reference "x_y" has only two parts, so it fails without being sent; it sorts last
        // as "s7", so it sits at index 6.
        toSign.add(note("s7", "1.00", "x", "x_y"));
        List<NoteReceivableInfo> signed = receive("note_signin", "PAB-R-SIGN", toSign.toArray(new NoteReceivableDetail[0]));
        assertEquals(PaymentState.FAIL.getId(), signed.get(6).getStatus());
        assertTrue(signed.get(6).getErrorMsg().endsWith("bankRefKey不满足条件，无法处理"), signed.get(6).getErrorMsg());
        // Only the six sendable notes reach P70105; sorted, that gives five SU00 flags and then
        // one SU01.
        assertEquals(List.of("SU00", "SU00", "SU00", "SU00", "SU00", "SU01"), sent(front, "P70105", null).stream()
                .map(row -> row.getString("signFlag")).sorted().collect(Collectors.toList()));
        signed = querySucceeded("PAB-R-SIGN");
        assertEquals("已拒绝", signed.get(5).getBankMsg());
        // After sync, s1's reference still has four parts.
        assertEquals(4, signed.get(0).getBankRefKey().split("_").length);

        // endorse two signed notes: the plug-in asks P70102 for the note's ids first
        querySucceeded(receive("note_endorse", "PAB-R-END", note("e1", signed.get(0)), note("e2", signed.get(1))).get(0).getBatchSeqId());
        List<JSONObject> endorsed = sent(front, "P70104", "NES.006.20.00P");
        assertEquals(2, endorsed.size());
        // The endorsee account in each row is the opposite account that note() sets.
        endorsed.forEach(row -> assertEquals("6222000055550001", row.getJSONObject("endrsmtInfo").getString("endrseeAcctNo")));

        NoteReceivableDetail discount = note("d3", signed.get(2));
        // A rate of "250" is expected on the wire as "2.50", that is, divided by 100.
        discount.setDisCountRate("250");
        discount.setDisCountAmount("295.00");
        List<NoteReceivableInfo> discounted = querySucceeded(receive("note_discount", "PAB-R-DIS", discount).get(0).getBatchSeqId());
        assertEquals("2.50", sent(front, "P70104", "NES.007.20.00P").get(0).getJSONObject("discInfo").getString("discRate"));

        List<NoteReceivableInfo> pledged = querySucceeded(receive("pledge_note", "PAB-R-PLE", note("p4", signed.get(3))).get(0).getBatchSeqId());
        querySucceeded(receive("present_payment", "PAB-R-PAY", note("y5", signed.get(4))).get(0).getBatchSeqId());
        assertEquals(signed.get(4).getBankRefKey().split("_")[0], sent(front, "P70104", "NES.011.20.00P").get(0).getString("billId"));

        // cancel the discount and the pledge applications
        List<NoteReceivableInfo> cancelled = receive("note_cancle", "PAB-R-CAN", note("c1", discounted.get(0)), note("c2", pledged.get(0)));
        // The expected list is not sorted while the sent transIds are, so this holds only when the
        // discount's transId sorts before the pledge's.
        assertEquals(List.of(discounted.get(0).getReserved3(), pledged.get(0).getReserved3()),
                sent(front, "P70106", null).stream().map(row -> row.getString("transId")).sorted().collect(Collectors.toList()));
        // Cancelled applications are SUBMITED right after the send, before any query.
        cancelled.forEach(i -> assertEquals(PaymentState.SUBMITED.getId(), i.getStatus()));
        querySucceeded("PAB-R-CAN").forEach(i -> assertEquals("撤回成功", i.getBankMsg()));
    }

    @Test
    void discountTakesTheBillAndHolderKey() throws Exception {
        PabFront front = PabDcTestHost.start();
        JSONObject issued = front.issueTo("6222000011110009", "出票公司", PabDcTestHost.ACC, "本公司", "400.00", "20270301");
        front.payeeSigns(issued.getString("transId"), "SU00");
        // Signed through the front directly, with a two-part billId_hldrId reference; the discount
        // is expected to be accepted as SUBMITED.
        NoteReceivableDetail discount = note("d9", "400.00", issued.getString("billNo"), issued.getString("billId") + "_" + issued.getString("hldrId"));
        discount.setDisCountRate("250");
        discount.setDisCountAmount("395.00");
        assertEquals(PaymentState.SUBMITED.getId(), receive("note_discount", "PAB-R-DIS2", discount).get(0).getStatus());
    }
}
