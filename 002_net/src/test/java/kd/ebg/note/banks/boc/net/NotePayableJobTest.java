/*
 * Drives each payable operation of BOC_NET end to end through BocTestSupport, once with isNewECDS
 * "1" and once with "0". Each operation is sent with pay, which should leave every note SUBMITED.
 * The BocFront front's received log is then checked for the bank requests it got, and queryPay
 * syncs the batch and checks that each note is SUCCESS with the expected note status. Later steps
 * take their input from earlier results: bill numbers come from the synced issue batch and cancel
 * serials from the synced accept batch. So the order of steps inside each test cannot be changed.
 */
package kd.ebg.note.banks.boc.net;

import static kd.ebg.note.banks.boc.net.BocTestSupport.pay;
import static kd.ebg.note.banks.boc.net.BocTestSupport.payable;
import static kd.ebg.note.banks.boc.net.BocTestSupport.queryPay;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import kd.ebg.note.banks.boc.net.service.codeless.payable.QueryPayableImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.register.CodelessRegisterImpl;
import kd.ebg.note.banks.boc.net.service.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.boc.net.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableDetail;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.stubs.front.boc.BocFront;

import org.junit.jupiter.api.Test;

/**
 * notePayable then queryNotePayable for each payable operation BOC_NET registers, classic (isNewECDS 1) and new
 * generation (isNewECDS 0): issue, accept, receive, revoke, cancel, against the front-end stand-in.
 */
class NotePayableJobTest {

    /**
     * The second test appends "2" to both values, so its login and account never collide with
     * those of the first test.
     */
    private static final String LOGIN = "BOCN-P-LOGIN";
    private static final String ACC = "410000000101";

    @Test
    void classicPayablesAreSentThenSynced() {
        BocFront front = BocTestSupport.front();
        // Registers the credentials on the front before login binds LOGIN and ACC to the same
        // customer number and password.
        front.customer("C1001", "pw1001");
        BocTestSupport.login(LOGIN, ACC, "C1001", "pw1001", "北京测试出票有限公司");

        // The front's received log is read as a count before sending, and the assertion after it
        // checks only the difference. Three notes give three more b2e0101 requests, one for each
        // note.
        int issues = front.received("b2e0101").size();
        List<NotePayableInfo> sent = pay(LOGIN, ACC, "BOCN-P-REG", "remit_register", List.of(
                payable("r1", "100.00", null, "620001", "1"), payable("r2", "250.50", null, "620002", "1"),
                payable("r3", "49.50", null, "620003", "1")));
        sent.forEach(info -> {
            assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), info.getBankMsg());
            assertEquals(RegisterNotePayableImpl.class.getName(), info.getImplClassName());
            assertEquals(QueryRegisterNotePayableImpl.class.getName(), info.getQueryImplClassName());
            // Every submitted note must carry a bank serial (obssid) beginning with "S". The
            // cancel step later reuses such a serial from the accept batch.
            assertTrue(info.getObssid().startsWith("S"), info.getObssid());
        });
        assertEquals(issues + 3, front.received("b2e0101").size());
        // Sorting by detail sequence id gives the synced notes a stable order. This makes get(0),
        // get(1) and get(2) refer to the same notes every time, whatever order queryPay returns.
        List<NotePayableInfo> issued = byDetail(queryPay(LOGIN, ACC, "BOCN-P-REG"));
        issued.forEach(info -> {
            assertEquals(PaymentState.SUCCESS.getId(), info.getStatus(), info.getBankMsg());
            assertEquals("010004", info.getNoteStatus());
            assertEquals("010004", front.noteStatus(info.getBillNo()));
        });
        String bill1 = issued.get(0).getBillNo();
        String bill2 = issued.get(1).getBillNo();

        // accept (b2e0105 then b2e0113/b2e0114) and receive (b2e0108 then b2e0113/b2e0114), one note a bank batch
        String[][] operations = {{"BOCN-P-ACC", "remit_accept", "b2e0105", "020006"}, {"BOCN-P-RCV", "remit_receive", "b2e0108", "030006"}};
        // Keeps only the synced accept results. The ternary leaves them in place on the receive
        // pass, and the cancel step below needs the first note's accept serial.
        List<NotePayableInfo> accepted = null;
        for (String[] op : operations) {
            // Counted separately for each request code. Each note goes in its own request, so two
            // notes add exactly two requests.
            int before = front.received(op[2]).size();
            List<NotePayableInfo> presented = pay(LOGIN, ACC, op[0], op[1], List.of(
                    payable("a1", "100.00", bill1, "620001", "1"), payable("a2", "250.50", bill2, "620002", "1")));
            presented.forEach(info -> assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), op[1] + ": " + info.getBankMsg()));
            assertEquals(before + 2, front.received(op[2]).size(), op[1]);
            List<NotePayableInfo> synced = queryPay(LOGIN, ACC, op[0]);
            synced.forEach(info -> {
                assertEquals(PaymentState.SUCCESS.getId(), info.getStatus(), op[1] + ": " + info.getBankMsg());
                assertEquals(op[3], info.getNoteStatus(), op[1]);
            });
            accepted = accepted == null ? byDetail(synced) : accepted;
        }

        // revocation of the third note (b2e0104, synced by b2e0113 type 004)
        pay(LOGIN, ACC, "BOCN-P-REV", "remit_revocation", List.of(payable("v1", "49.50", issued.get(2).getBillNo(), "620003", "1")))
                .forEach(info -> assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), info.getBankMsg()));
        queryPay(LOGIN, ACC, "BOCN-P-REV").forEach(info -> {
            assertEquals(PaymentState.SUCCESS.getId(), info.getStatus(), info.getBankMsg());
            assertEquals("000002", info.getNoteStatus());
        });

        // cancel of the first note's acceptance: b2e0529 finds it by its obssid, b2e0106 withdraws it (A3)
        NotePayableDetail cancel = payable("c1", "100.00", bill1, "620001", "1");
        // The cancel names the operation it withdraws through that operation's obssid. The b2e0529
        // assertion below checks that this exact serial reaches the bank.
        cancel.setFlowSerialNo(accepted.get(0).getObssid());
        cancel.setTranType("02");
        pay(LOGIN, ACC, "BOCN-P-CAN", "remit_cancle", List.of(cancel))
                .forEach(info -> assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), info.getBankMsg()));
        assertEquals(accepted.get(0).getObssid(), last(front, "b2e0529").getChild("b2e0529-rq").getChildText("obssid"));
        assertEquals("A3", last(front, "b2e0106").getChild("b2e0106-rq").getChildText("transtype"));
        queryPay(LOGIN, ACC, "BOCN-P-CAN").forEach(info -> {
            assertEquals(PaymentState.SUCCESS.getId(), info.getStatus(), info.getBankMsg());
            assertEquals("010004", info.getNoteStatus());
        });

        // a cancel without the bank serial of what it withdraws is refused before anything is sent
        int before = front.received("b2e0529").size();
        NotePayableDetail noSerial = payable("c2", "250.50", bill2, "620002", "1");
        noSerial.setTranType("02");
        // No flow serial is set on this detail, which is the case that should be rejected.
        NotePayableInfo refused = pay(LOGIN, ACC, "BOCN-P-CAN2", "remit_cancle", List.of(noSerial)).get(0);
        assertEquals(PaymentState.FAIL.getId(), refused.getStatus());
        // String.valueOf avoids a NullPointerException when no error message is stored, so the
        // assertion fails with its own message instead.
        assertTrue(String.valueOf(refused.getErrorMsg()).contains("网银流水号为空"), refused.getErrorMsg());
        assertEquals(before, front.received("b2e0529").size());
    }

    @Test
    void newGenerationPayablesAreSentThenSynced() {
        BocFront front = BocTestSupport.front();
        front.customer("C1002", "pw1002");
        BocTestSupport.login(LOGIN + "2", ACC + "2", "C1002", "pw1002", "北京测试新票有限公司");
        // Same values as passed to login above, kept in locals for the calls that follow.
        String login = LOGIN + "2";
        String acc = ACC + "2";

        List<NotePayableInfo> sent = pay(login, acc, "BOCN-N-REG", "remit_register", List.of(
                payable("n1", "300.00", null, "630001", "0"), payable("n2", "120.25", null, "630002", "0"),
                payable("n3", "88.00", null, "630003", "0"), payable("n4", "66.00", null, "630004", "0")));
        sent.forEach(info -> {
            assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), info.getBankMsg());
            assertEquals(CodelessRegisterImpl.class.getName(), info.getImplClassName());
            assertEquals(QueryPayableImpl.class.getName(), info.getQueryImplClassName());
        });
        // Every issued note must get a bank reference key. The later operations find the note
        // through the sub-range stored with it.
        List<NotePayableInfo> issued = byDetail(queryPay(login, acc, "BOCN-N-REG"));
        issued.forEach(info -> {
            assertEquals(PaymentState.SUCCESS.getId(), info.getStatus(), info.getBankMsg());
            assertEquals("010004", info.getNoteStatus());
            assertNotNull(info.getBankRefKey());
        });
        // Checks the sub-range the sync stored for the first note. Every later request copies
        // sub-ranges from these results.
        assertEquals("1-30000", issued.get(0).getSubRange());

        // accept (b2e0685) and receive (b2e0686), synced by b2e0703 then b2e0697
        String[][] operations = {{"BOCN-N-ACC", "remit_accept", "b2e0685", "020006"}, {"BOCN-N-RCV", "remit_receive", "b2e0686", "030006"}};
        List<NotePayableInfo> accepted = null;
        for (String[] op : operations) {
            // Each detail is rebuilt from a synced note and copies its bill number, amount, payee
            // and sub-range, so that the accept and receive requests address the issued sub-range.
            List<NotePayableDetail> details = issued.subList(0, 2).stream().map(info -> {
                NotePayableDetail d = payable("x" + info.getDetailSeqId(), info.getAmount().toPlainString(), info.getBillNo(), info.getPayeeAccNo(), "0");
                d.setSubRange(info.getSubRange());
                return d;
            }).collect(Collectors.toList());
            // Counted in rows, not requests, because one new-generation request can carry several
            // notes. Two notes must add two rows, however they are batched.
            int before = rows(front, op[2]);
            pay(login, acc, op[0], op[1], details).forEach(info ->
                    assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), op[1] + ": " + info.getBankMsg()));
            assertEquals(before + 2, rows(front, op[2]), op[1]);
            List<NotePayableInfo> synced = queryPay(login, acc, op[0]);
            synced.forEach(info -> {
                assertEquals(PaymentState.SUCCESS.getId(), info.getStatus(), op[1] + ": " + info.getBankMsg());
                assertEquals(op[3], info.getNoteStatus(), op[1]);
            });
            // As in the classic test, only the accept results are kept for the cancel.
            accepted = accepted == null ? byDetail(synced) : accepted;
        }

        // cancel of the first acceptance: b2e0703 gives its identifier, b2e0690 withdraws it
        NotePayableDetail cancel = payable("nc1", "300.00", issued.get(0).getBillNo(), "630001", "0");
        cancel.setFlowSerialNo(accepted.get(0).getObssid());
        cancel.setTranType("02");
        pay(login, acc, "BOCN-N-CAN", "remit_cancle", List.of(cancel))
                .forEach(info -> assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), info.getBankMsg()));
        assertEquals("A3", last(front, "b2e0690").getChild("b2e0690-rq").getChildText("transtype"));
        queryPay(login, acc, "BOCN-N-CAN").forEach(info -> {
            assertEquals(PaymentState.SUCCESS.getId(), info.getStatus(), info.getBankMsg());
            assertEquals("010004", info.getNoteStatus());
        });

        // revocation of the third and fourth notes by their sub-ranges (b2e0688), synced by b2e0703 then b2e0697
        List<NotePayableDetail> revokes = issued.subList(2, 4).stream().map(info -> {
            NotePayableDetail d = payable("v" + info.getDetailSeqId(), info.getAmount().toPlainString(), info.getBillNo(), info.getPayeeAccNo(), "0");
            d.setSubRange(info.getSubRange());
            return d;
        }).collect(Collectors.toList());
        pay(login, acc, "BOCN-N-REV", "remit_revocation", revokes).forEach(info -> {
            assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), info.getBankMsg());
            // The revocation must also be answered with a bank serial beginning with "S".
            assertTrue(info.getObssid().startsWith("S"));
        });
        queryPay(login, acc, "BOCN-N-REV").forEach(info -> {
            assertEquals(PaymentState.SUCCESS.getId(), info.getStatus(), info.getBankMsg());
            assertEquals("000002", info.getNoteStatus());
        });
    }

    /**
     * Returns a new sorted list and leaves the input list unchanged.
     */
    private static List<NotePayableInfo> byDetail(List<NotePayableInfo> infos) {
        return infos.stream().sorted(java.util.Comparator.comparing(NotePayableInfo::getDetailSeqId)).collect(Collectors.toList());
    }

    /**
     * Adds up the rows carried by every request received under the code. Example: one request with
     * 2 rows and one with 1 row gives 3.
     */
    private static int rows(BocFront front, String trncod) {
        return front.received(trncod).stream().mapToInt(r -> r.rows().size()).sum();
    }

    /**
     * Returns the trn element of the most recent request under the code. If nothing was received,
     * get(-1) throws IndexOutOfBoundsException.
     */
    private static org.jdom2.Element last(BocFront front, String trncod) {
        List<BocFront.Received> received = front.received(trncod);
        return received.get(received.size() - 1).trn;
    }
}
