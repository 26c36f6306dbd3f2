/*
 * Drives the payable note operations end to end against the environment Cmb.start() sets up, then
 * checks both the module's answers and what the recording front-end received. The step helper
 * builds one payable detail per queried note, submits them as one batch, requires every result to
 * be SUBMITED and returns the follow-up query, so each later step chains on the notes an earlier
 * query gave back. The first test issues, cancels and revokes in that order on the same notes,
 * then makes two submissions that must be refused. The second test calls Cmb.useSm(false), sets
 * CLOUD_TYPE to CLOUD_TYPE_N, and resets both in finally so other tests see the defaults again.
 */
package kd.ebg.note.banks.cmb.opa.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.ebg.note.common.entity.biz.notepayable.NotePayableDetail;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableDetail;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.stubs.front.cmb.CmbFront;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * notePayable then queryNotePayable for each payable operation (issue, cancel, revoke), SM-signed through the
 * platform (SaaS), and an issue on the AES login without the platform (NORMAL).
 */
class NotePayableJobTest {

    /**
     * Runs once before either test; both tests rely on what Cmb.start() prepares.
     */
    @BeforeAll
    static void start() throws Exception {
        Cmb.start();
    }

    /** Sends the step for the notes, checks the submit was taken, and gives back the query's answer. */
    private static List<QueryNotePayableDetail> step(String step, List<QueryNotePayableDetail> on) throws Exception {
        // One batch id is shared by every detail and by the closing query, so the query reads back
        // this step's notes by that id.
        String batch = Cmb.batch(step);
        List<NotePayableDetail> notes = new ArrayList<>();
        for (QueryNotePayableDetail note : on) {
            // Sequence numbers follow list order (notes.size() + 1 before each add, so 1, 2, ...),
            // and each detail keeps the queried note's amount and passes the note itself so the
            // operation targets an existing bill.
            notes.add(Cmb.payable(batch, notes.size() + 1, note.getAmount(), Cmb.B, note));
        }
        for (NotePayableInfo info : Cmb.pay(Cmb.A, batch, step, notes)) {
            // The failure message joins the step name and the error text, so a refusal shows which
            // operation failed and why.
            assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), step + " " + info.getErrorMsg());
        }
        return Cmb.queryPay(Cmb.A, batch);
    }

    /**
     * Every note must have reached BANK_SUCCESS and match the note status and cirStatus joined by
     * a slash, such as "CS02/TF0302"; an empty list passes without any check.
     */
    private static void assertNotes(List<QueryNotePayableDetail> notes, String noteAndCirStatus) {
        for (QueryNotePayableDetail note : notes) {
            assertEquals("BANK_SUCCESS", note.getEbStatus(), note.getBankMsg());
            assertEquals(noteAndCirStatus, note.getNoteStatus() + "/" + note.getCirStatus());
        }
    }

    /** A refused submit: the notes fail with the message the module gave. */
    private static void assertRefused(String acc, String step, List<NotePayableDetail> notes, String message) throws Exception {
        // The batch id is recovered by cutting the first detail's seq id at its last hyphen, so
        // all details must come from one batch with ids of the form batch plus hyphen plus suffix;
        // an empty list throws IndexOutOfBoundsException.
        String batch = notes.get(0).getDetailSeqID().substring(0, notes.get(0).getDetailSeqID().lastIndexOf('-'));
        for (NotePayableInfo info : Cmb.pay(acc, batch, step, notes)) {
            assertEquals(PaymentState.FAIL.getId(), info.getStatus());
            // Only a substring of the error text is required, so the module may wrap the message
            // with more context.
            assertTrue(info.getErrorMsg().contains(message), info.getErrorMsg());
        }
    }

    @Test
    void everyPayableOperationIsSubmittedAndQueried() throws Exception {
        // issued to B, waiting for B's receipt; the note accepted by this bank asks for the drawer's credit line first
        String issue = Cmb.batch("register");
        // Only this note gets an acceptor bank name, and the lmtBnr filter below expects exactly
        // one of the two billregister bodies to carry that key.
        NotePayableDetail ownBank = Cmb.payable(issue, 2, "2500.50", Cmb.B, null);
        ownBank.setAcceptorBankName("招商银行深圳分行");
        for (NotePayableInfo info : Cmb.pay(Cmb.A, issue, "remit_register", List.of(Cmb.payable(issue, 1, "1000.00", Cmb.B, null), ownBank))) {
            assertEquals(PaymentState.SUBMITED.getId(), info.getStatus());
            assertEquals("FIN", info.getBankStatus());
            assertTrue(info.getBankRefKey().startsWith("K"), info.getBankRefKey());
        }
        List<QueryNotePayableDetail> issued = Cmb.queryPay(Cmb.A, issue);
        assertNotes(issued, "CS02/TF0302");
        // End numbers are the amounts in cents padded to twelve digits: 1000.00 gives 000000100000
        // and 2500.50 gives 000000250050.
        assertEquals(Set.of("000000100000", "000000250050"), issued.stream().map(QueryNotePayableDetail::getEndNo).collect(Collectors.toSet()));
        // Two distinct bill numbers show that each detail became its own note.
        assertEquals(2, issued.stream().map(QueryNotePayableDetail::getBillNo).distinct().count());
        // Takes the first BillRegisterApplyX2 entry of every billregister message the front-end
        // got and keeps only the ones that contain lmtBnr.
        List<JSONObject> limits = Cmb.front.received("billregister").stream().map(r -> r.body().getJSONArray("BillRegisterApplyX2").getJSONObject(0))
                .filter(x2 -> x2.containsKey("lmtBnr")).collect(Collectors.toList());
        assertEquals(1, limits.size());
        assertEquals(1, Cmb.front.received("bnkbilnegqry").size());
        assertEquals("招商银行 AAA", limits.get(0).getString("lmtBbk") + " " + limits.get(0).getString("acpFer"));

        // cancelled: the presentation for receipt withdrawn, the notes back with A; then one revoked
        assertNotes(step("remit_cancle", issued), "CS02/TF0101");
        // Only the first issued note is revoked; its query answer is kept for the repeat
        // revocation further down.
        List<QueryNotePayableDetail> revoked = step("remit_revocation", issued.subList(0, 1));
        assertNotes(revoked, "CS05/TF0501");
        for (CmbFront.Received received : Cmb.front.received()) {
            // Only messages sent under Cmb.UID are checked; messages under any other UID are
            // skipped here.
            if (Cmb.UID.equals(received.form().get("UID"))) {
                assertEquals("SM KINGDEE", received.form().get("ALG") + " " + received.form().get("INSPLAT"));
            }
        }

        // mistakes: revoking the voided note again (the bank lists it as not revocable), issuing from an account whose
        // business mode is not set
        String again = Cmb.batch("remit_revocation");
        assertRefused(Cmb.A, "remit_revocation", List.of(Cmb.payable(again, 1, "1000.00", Cmb.B, revoked.get(0))), "银行返回此票据不能撤票");
        String noMode = Cmb.batch("register");
        // Counting billregister messages before the refused issue lets the assertion after it
        // prove the refusal sent nothing.
        int registered = Cmb.front.received("billregister").size();
        assertRefused(Cmb.X, "remit_register", List.of(Cmb.payable(noMode, 1, "10.00", Cmb.B, null), Cmb.payable(noMode, 2, "20.00", Cmb.B, null)),
                "业务模式编号为空");
        assertEquals(registered, Cmb.front.received("billregister").size());
    }

    @Test
    void issueOnTheAesLogin() throws Exception {
        // Both settings change for this test only and are reset in finally, even when an assertion
        // fails.
        Cmb.useSm(false);
        Cmb.property(BankBusinessConfig.CLOUD_TYPE).setCurrentValues(List.of(BankBusinessConfig.CLOUD_TYPE_N));
        try {
            List<QueryNotePayableDetail> issued = Cmb.issue(Cmb.D, Cmb.E, "300.00", "400.00");
            assertNotes(issued, "CS02/TF0302");
            // Every issued note must carry Cmb.E as payee account, the value passed as second
            // argument to Cmb.issue.
            assertEquals(Set.of(Cmb.E), issued.stream().map(QueryNotePayableDetail::getPayeeAccNo).collect(Collectors.toSet()));
            for (CmbFront.Received received : Cmb.front.received()) {
                // Messages under AES_UID must carry none of the values the first test checks under
                // Cmb.UID: no ALG, no INSPLAT and no paltsigdat in the signature.
                if (Cmb.AES_UID.equals(received.form().get("UID"))) {
                    assertNull(received.form().get("ALG"));
                    assertNull(received.form().get("INSPLAT"));
                    assertNull(received.message().getJSONObject("signature").get("paltsigdat"));
                }
            }
        } finally {
            // Resetting to null and re-enabling SM reverse the two changes made at the top of the
            // test, in the opposite order.
            Cmb.property(BankBusinessConfig.CLOUD_TYPE).setCurrentValues(null);
            Cmb.useSm(true);
        }
    }
}
