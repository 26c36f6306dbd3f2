/*
 * Runs every receivable operation the CITIC module supports against the simulated front, once in
 * classic mode and once in new-generation mode. issueToPayee supplies two bills held by PAYEE, and
 * each operation is sent with receive, which must leave both notes SUBMITED. queryReceivable then
 * settles both as SUCCESS with the expected note status. The cancel batch pairs a real endorsement
 * with an unknown bill that fails at submission. Afterwards the test inspects the recorded
 * requests for how the classic cancel found its endorsement and for the new-generation sign reply.
 */
package kd.ebg.note.banks.citic.dc;

import static kd.ebg.note.banks.citic.dc.CiticBank.ACCEPTOR;
import static kd.ebg.note.banks.citic.dc.CiticBank.PAYEE;
import static kd.ebg.note.banks.citic.dc.CiticBank.bySeqR;
import static kd.ebg.note.banks.citic.dc.CiticBank.issueToPayee;
import static kd.ebg.note.banks.citic.dc.CiticBank.operation;
import static kd.ebg.note.banks.citic.dc.CiticBank.queryReceivable;
import static kd.ebg.note.banks.citic.dc.CiticBank.receive;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.stubs.front.citic.CiticFront;

import org.junit.jupiter.api.Test;

/**
 * noteReceivable then queryNoteReceivable for every receivable operation 007_dc registers, classic and
 * new-generation: the payee of two notes issued to it signs them, endorses, discounts, presents them for payment and
 * pledges them, then cancels the endorsement of one; the cancel batch also holds a bill never endorsed.
 */
class ReceivableOperationsTest {
    /**
     * Account the notes are endorsed, discounted and pledged to; it is also the counterparty of
     * every operation in the main test.
     */
    private static final String ENDORSEE = "7112010182600099";

    @Test
    void everyReceivableOperationIsSentThenSettledByItsQuery() throws Exception {
        CiticFront front = CiticBank.start();
        for (String newEcds : new String[]{"1", "0"}) {
            String batch = "CITIC-R" + newEcds + "-";
            // Issues two bills to PAYEE for this mode's batch prefix, so each mode works on new
            // bills.
            String[] bills = issueToPayee(batch);
            // Each row holds the sub-business type, the operation code sent and the note status
            // expected for d1 after its query.
            String[][] operations = {{"note_signin", "03", "030006"}, {"note_endorse", "10", "100001"}, {"note_discount", "11", "110101"},
                    {"present_payment", "20", "200001"}, {"pledge_note", "18", "180001"}};
            for (String[] op : operations) {
                List<NoteReceivableInfo> sent = receive(op[0], batch + op[0], PAYEE,
                        List.of(operation("d1", "1000.00", bills[0], newEcds, op[1], ENDORSEE), operation("d2", "2500.50", bills[1], newEcds, op[1], ENDORSEE)));
                assertStates(sent, PaymentState.SUBMITED, PaymentState.SUBMITED);
                List<NoteReceivableInfo> settled = queryReceivable(batch + op[0], PAYEE);
                assertStates(settled, PaymentState.SUCCESS, PaymentState.SUCCESS);
                assertEquals(op[2], bySeqR(settled, "d1").getNoteStatus(), op[0]);
            }

            // Cancels the endorsement (code 10) of the first bill; the second bill number was
            // never endorsed or issued, so only it fails.
            List<NoteReceivableInfo> sent = receive("note_cancle", batch + "CXL", PAYEE, List.of(
                    operation("d1", "1000.00", bills[0], newEcds, "10", ENDORSEE), operation("d2", "10.00", "139999000000000000000000000002", newEcds, "10", ENDORSEE)));
            assertStates(sent, PaymentState.SUBMITED, PaymentState.FAIL);
            NoteReceivableInfo refused = bySeqR(sent, "d2");
            // Classic mode stores the refusal as an error message and new-generation mode as a
            // bank status, so the expected text and the field read both depend on the mode.
            assertEquals("1".equals(newEcds) ? "提交银行过程中出现异常,可操作票据查询返回无法撤销，请人工确认票据状态" : "银行交易失败，返回状态码：ECDS2001",
                    "1".equals(newEcds) ? refused.getErrorMsg() : refused.getBankStatus());
            assertStates(queryReceivable(batch + "CXL", PAYEE), PaymentState.SUCCESS, PaymentState.FAIL);
        }
        // the classic cancel named the endorsement by the serial number the bank gave it
        List<Map<String, String>> received = front.received();
        // orElseThrow fails the test if no classic cancel of an endorsement was sent.
        Map<String, String> cancel = received.stream().filter(r -> "DLBCMACX".equals(r.get("action")) && "DLBSZRCX".equals(r.get("reqCode"))).findFirst().orElseThrow();
        // The cancel's bill must have been looked up in the cancellable-endorsement query before
        // the cancel was sent.
        assertTrue(received.stream().anyMatch(r -> "DLBCMQJB".equals(r.get("action")) && "DLBSZRCX".equals(r.get("reqCode"))
                && cancel.get("billNo").equals(r.get("billNo"))), "cancellable endorsement looked up first");
        // The serial number sent must be exactly twelve digits, the form taken from the bank's
        // lookup.
        assertTrue(cancel.get("bussqNo").matches("\\d{12}"), cancel.toString());
        // Some new-generation request must carry the sign result SU00, the value the operation
        // helper sends.
        assertTrue(received.stream().anyMatch(r -> "DLFETGTS".equals(r.get("action")) && "SU00".equals(r.get("sgnrRes"))));
    }

    /** Two discounts to an account of ours: it signs the first, the payee cancels the second (operation code 15 both); their queries ask about them. */
    @Test
    void aDiscountSignedOrCancelledIsSettledByItsQuery() throws Exception {
        // Discounts to ACCEPTOR, one of our own accounts, so ACCEPTOR can itself sign the first
        // discount.
        CiticBank.start();
        String[] bills = issueToPayee("CITIC-R15-");
        receive("note_discount", "CITIC-R15-DSC", PAYEE, List.of(operation("d1", "1000.00", bills[0], "1", "11", ACCEPTOR),
                operation("d2", "2500.50", bills[1], "1", "11", ACCEPTOR)));
        // Operation code 15 on both the sign and the cancel of the discounts; the return values
        // are not checked, only the queries below are.
        receive("note_signin", "CITIC-R15-SGN", ACCEPTOR, List.of(operation("d1", "1000.00", bills[0], "1", "15", PAYEE)));
        receive("note_cancle", "CITIC-R15-CXL", PAYEE, List.of(operation("d2", "2500.50", bills[1], "1", "15", ACCEPTOR)));
        assertEquals(PaymentState.SUCCESS.getId(), bySeqR(queryReceivable("CITIC-R15-SGN", ACCEPTOR), "d1").getStatus());
        assertEquals(PaymentState.SUCCESS.getId(), bySeqR(queryReceivable("CITIC-R15-CXL", PAYEE), "d2").getStatus());
    }

    private static void assertStates(List<NoteReceivableInfo> infos, PaymentState d1, PaymentState d2) {
        assertEquals(d1.getId(), bySeqR(infos, "d1").getStatus(), "d1 " + bySeqR(infos, "d1").getStatusMsg() + " " + bySeqR(infos, "d1").getErrorMsg());
        assertEquals(d2.getId(), bySeqR(infos, "d2").getStatus(), "d2 " + bySeqR(infos, "d2").getStatusMsg() + " " + bySeqR(infos, "d2").getErrorMsg());
    }
}
