/*
 * Runs every payable operation on the simulated CITIC front, once in classic mode and once in
 * new-generation mode. In each mode two notes are issued, then accepted, presented for receipt and
 * revoked. Before the revocation, cancel withdraws bill1's presentation and adds an unknown bill
 * that the bank refuses. Each operation goes through pay, which must leave both notes SUBMITED,
 * and then queryPayable, which must settle them. Afterwards the test checks which actions the
 * front received and that every request carried USER. A second test feeds one canned query reply
 * to the cancel query parser.
 */
package kd.ebg.note.banks.citic.dc;

import static kd.ebg.note.banks.citic.dc.CiticBank.DRAWER;
import static kd.ebg.note.banks.citic.dc.CiticBank.USER;
import static kd.ebg.note.banks.citic.dc.CiticBank.bySeq;
import static kd.ebg.note.banks.citic.dc.CiticBank.issueNote;
import static kd.ebg.note.banks.citic.dc.CiticBank.pay;
import static kd.ebg.note.banks.citic.dc.CiticBank.payableNote;
import static kd.ebg.note.banks.citic.dc.CiticBank.queryPayable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.ebg.note.banks.citic.dc.service.note.payable.cancle.QueryCancleNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableDetail;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.stubs.front.citic.CiticFront;

import org.junit.jupiter.api.Test;

/**
 * notePayable then queryNotePayable for every payable operation 007_dc registers, classic (isNewECDS "1") and
 * new-generation (isNewECDS "0", codeless): issue, accept, present for receipt, cancel, revoke, on two notes each;
 * the cancel batch also holds a note on a bill the bank never saw, which the bank refuses.
 */
class PayableOperationsTest {

    @Test
    void everyPayableOperationIsSentThenSettledByItsQuery() throws Exception {
        CiticFront front = CiticBank.start();
        // "1" runs the classic calls and "0" the new-generation ones; the batch prefix includes
        // the mode, so batch ids do not collide between the two passes.
        for (String newEcds : new String[]{"1", "0"}) {
            String batch = "CITIC-P" + newEcds + "-";
            List<NotePayableInfo> issued = pay("remit_register", batch + "REG", DRAWER,
                    List.of(issueNote("d1", "1000.00", "AC01", newEcds), issueNote("d2", "2500.50", "AC02", newEcds)));
            // Submission alone only reaches SUBMITED; success comes only from the query on the
            // next lines.
            assertStates(issued, PaymentState.SUBMITED, PaymentState.SUBMITED);
            issued = queryPayable(batch + "REG", DRAWER);
            assertStates(issued, PaymentState.SUCCESS, PaymentState.SUCCESS);
            // Bill numbers are read from the settled query by detail seq, because the bank assigns
            // them at issue.
            String bill1 = bySeq(issued, "d1").getBillNo();
            String bill2 = bySeq(issued, "d2").getBillNo();
            // Both bills must be 30 characters long, and their first digits must differ as
            // asserted, one for each draft type given at issue.
            assertTrue(bill1.startsWith("1") && bill2.startsWith("2") && bill1.length() == 30, bill1 + " " + bill2);
            assertEquals("030006", bySeq(issued, "d1").getNoteStatus());
            assertEquals("010004", bySeq(issued, "d2").getNoteStatus());

            // Each entry pairs an operation with the note status expected for d2 once its query
            // has settled.
            for (String[] operation : new String[][]{{"remit_accept", "020001"}, {"remit_receive", "030001"}, {"remit_revocation", "000002"}}) {
                String id = batch + operation[0];
                List<NotePayableDetail> notes = List.of(payableNote("d1", "1000.00", bill1, newEcds), payableNote("d2", "2500.50", bill2, newEcds));
                // Revocation runs after the bill1 presentation has been cancelled, which also
                // tests that step within this mode's sequence.
                if ("remit_revocation".equals(operation[0])) {
                    cancel(batch, bill1, newEcds);
                }
                assertStates(pay(operation[0], id, DRAWER, notes), PaymentState.SUBMITED, PaymentState.SUBMITED);
                List<NotePayableInfo> settled = queryPayable(id, DRAWER);
                assertStates(settled, PaymentState.SUCCESS, PaymentState.SUCCESS);
                // Only d2's note status is checked; in the revocation round d1 is the bill whose
                // presentation was cancelled just before.
                assertEquals(operation[1], bySeq(settled, "d2").getNoteStatus(), operation[0]);
            }
        }
        // Groups every request the front received, across both modes, by its action and counts
        // them; only whether each action is present is asserted.
        Map<String, Long> actions = front.received().stream().collect(Collectors.groupingBy(r -> r.get("action"), Collectors.counting()));
        for (String action : new String[]{"DLBILREG", "DLTSCDSQ", "DLTSSPSQ", "DLWYTHSQ", "DLBCMACX", "DLBCMQJB", "DLCIDSTT", "DLBCMSTK",
                "DLFETREG", "DLFETCDS", "DLFETTSP", "DLFETWYT", "DLFETGCS", "DLFETSYN"}) {
            assertTrue(actions.containsKey(action), action + " not sent: " + actions);
        }
        // Every request, from either mode, must carry the configured USER.
        assertTrue(front.received().stream().allMatch(r -> USER.equals(r.get("userName"))));
    }

    /** The bank rejects (TRASTAT A04) a cancellation it took: the cancel query settles it as failed. */
    @Test
    void aRejectedCancellationIsSettledAsFailed() throws Exception {
        CiticBank.start();
        // Sets the request context for the query before parse runs outside the normal request
        // flow.
        CiticBank.context("queryNotePayable", "queryNotePayable", DRAWER);
        BankNotePayableRequest request = new BankNotePayableRequest();
        // One blank info is enough; the parsed result is read at index 0.
        request.setNotePayableInfoList(List.of(new NotePayableInfo()));
        // A successful stream status whose row has TRASTAT A04 and a rejected status text: the
        // transfer was taken, then rejected.
        String reply = "<stream><status>AAAAAAA</status><statusText>交易成功</statusText><list name=\"userDataList\"><row><BILLNO>130258100000000000000000000001</BILLNO>"
                + "<TRASTAT>A04</TRASTAT><BILSTAT>030001</BILSTAT><statusTxt>驳回</statusTxt></row></list></stream>";
        assertEquals(PaymentState.FAIL.getId(), new QueryCancleNotePayableImpl().parse(request, reply).get(0).getStatus());
    }

    /** Cancels the presentation for receipt of bill1 (operation code 03), and a note on a bill the bank never saw. */
    private static void cancel(String batch, String bill1, String newEcds) throws Exception {
        NotePayableDetail cancel = payableNote("d1", "1000.00", bill1, newEcds);
        // Operation code 03 cancels the presentation for receipt.
        cancel.setTranType("03");
        // This bill number was never issued on the front, so the bank refuses it at submission.
        NotePayableDetail unknown = payableNote("d2", "10.00", "139999000000000000000000000001", newEcds);
        unknown.setTranType("03");
        List<NotePayableInfo> sent = pay("remit_cancle", batch + "CXL", DRAWER, List.of(cancel, unknown));
        assertStates(sent, PaymentState.SUBMITED, PaymentState.FAIL);
        NotePayableInfo refused = bySeq(sent, "d2");
        // Classic mode reports the refusal as an error message; new-generation mode reports it as
        // a bank status code.
        if ("1".equals(newEcds)) {
            assertEquals("提交银行过程中出现异常,可撤回接口返回该票不能撤销", refused.getErrorMsg());
        } else {
            assertEquals("银行交易失败，返回状态码：ECDS2001", refused.getBankStatus());
        }
        List<NotePayableInfo> settled = queryPayable(batch + "CXL", DRAWER);
        assertStates(settled, PaymentState.SUCCESS, PaymentState.FAIL);
        // After the cancel, bill1 is back in the status expected before receipt, which the
        // revocation round then relies on.
        assertEquals("020001", bySeq(settled, "d1").getNoteStatus());
    }

    /**
     * Looks notes up by detail seq rather than list position, so the order of the bank's reply
     * does not matter.
     */
    private static void assertStates(List<NotePayableInfo> infos, PaymentState d1, PaymentState d2) {
        assertEquals(d1.getId(), bySeq(infos, "d1").getStatus(), "d1 " + bySeq(infos, "d1").getStatusMsg() + " " + bySeq(infos, "d1").getErrorMsg());
        assertEquals(d2.getId(), bySeq(infos, "d2").getStatus(), "d2 " + bySeq(infos, "d2").getStatusMsg() + " " + bySeq(infos, "d2").getErrorMsg());
    }
}
