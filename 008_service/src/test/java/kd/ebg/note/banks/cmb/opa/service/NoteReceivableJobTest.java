/*
 * Takes three notes from one Cmb.issue call through their receivable life: signing, endorsement
 * and its cancel, a second endorsement the endorsee signs, a discount, presentation for payment
 * and its cancel, then two submissions that must be refused. Every operation goes through step,
 * which either requires all results SUBMITED and returns the follow-up query, or requires FAIL
 * with a given message and returns an empty list. sign first lists what is pending for the account
 * through Cmb.detail and copies each note's bank reference onto its detail, so a note can only be
 * signed once the listing shows it. The order matters, since each step acts on the holder and
 * status the previous ones left.
 */
package kd.ebg.note.banks.cmb.opa.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableDetail;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableDetail;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * noteReceivable then queryNoteReceivable for each receivable operation: sign (receipt, endorsement), endorse,
 * discount, present for payment, cancel (of an endorsement and of a presentation).
 */
class NoteReceivableJobTest {

    /**
     * Runs once before the test; everything below relies on what Cmb.start() prepares.
     */
    @BeforeAll
    static void start() throws Exception {
        Cmb.start();
    }

    /**
     * Uses the note's full amount and then sets the operation code, which callers pass as null
     * when the operation takes none.
     */
    private static NoteReceivableDetail detail(String batch, int i, QueryNotePayableDetail note, String operationCode) {
        NoteReceivableDetail detail = Cmb.receivable(batch, i, note, note.getAmount());
        detail.setOperationCode(operationCode);
        return detail;
    }

    /** To C, at this bank. */
    private static NoteReceivableDetail endorsement(String batch, QueryNotePayableDetail note) {
        // Always sequence 1 with no operation code; Cmb.C is set as counterparty account number,
        // with its name looked up in Cmb.NAMES and a fixed bank name and CNAPS code.
        NoteReceivableDetail detail = detail(batch, 1, note, null);
        detail.setOppAccNo(Cmb.C);
        detail.setOppAccName(Cmb.NAMES.get(Cmb.C));
        detail.setOppBankName("招商银行深圳分行");
        detail.setOppCnapsCode("308584000013");
        return detail;
    }

    /** Submits, checks every note was taken (or refused with the message), and gives back the query's answer. */
    private static List<NoteReceivableDetail> step(String acc, String step, List<NoteReceivableDetail> details, String refused) throws Exception {
        // All details must share one batch; cutting the first detail's seq id at its last hyphen
        // recovers it, and an empty list throws IndexOutOfBoundsException.
        String batch = details.get(0).getDetailSeqID().substring(0, details.get(0).getDetailSeqID().lastIndexOf('-'));
        for (NoteReceivableInfo info : Cmb.receive(acc, batch, step, details)) {
            // A null refused means the batch must be taken; otherwise every result must be FAIL
            // with the given text inside its error message.
            if (refused == null) {
                assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), step + " " + info.getErrorMsg() + " " + info.getBankMsg());
            } else {
                assertEquals(PaymentState.FAIL.getId(), info.getStatus());
                assertTrue(info.getErrorMsg().contains(refused), info.getErrorMsg());
            }
        }
        // A refused batch is not queried, so callers checking a refusal get an empty list instead
        // of a second round trip.
        return refused == null ? Cmb.queryReceive(acc, batch) : List.of();
    }

    /**
     * The count is checked first, so an empty query answer fails here instead of passing the loop
     * with no checks.
     */
    private static void assertNotes(List<NoteReceivableDetail> notes, int count, String noteAndCirStatus) {
        assertEquals(count, notes.size());
        for (NoteReceivableDetail note : notes) {
            assertEquals("BANK_SUCCESS", note.getEbStatus(), note.getBankMsg());
            assertEquals(noteAndCirStatus, note.getNoteStatus() + "/" + note.getCirStatus());
        }
    }

    /** The signing: each note with the reference the detail query gave for it. */
    private static List<NoteReceivableDetail> sign(String acc, String operationCode, List<QueryNotePayableDetail> notes) throws Exception {
        // Pending entries are keyed by note number; Collectors.toMap throws IllegalStateException
        // if two entries share a note number.
        Map<String, Detail> waiting = Cmb.detail(acc, "AC01", operationCode).stream().collect(Collectors.toMap(Detail::getNoteNo, Function.identity()));
        // All signing details share one signin batch, numbered 1, 2, ... in the order of notes.
        String batch = Cmb.batch("signin");
        List<NoteReceivableDetail> details = new ArrayList<>();
        for (QueryNotePayableDetail note : notes) {
            NoteReceivableDetail detail = detail(batch, details.size() + 1, note, operationCode);
            detail.setOtherInfo("SU00");
            // A note absent from the pending listing makes waiting.get return null, and the
            // getBankRefKey call then throws NullPointerException.
            detail.setBankRefKey(waiting.get(note.getBillNo()).getBankRefKey());
            details.add(detail);
        }
        return step(acc, "note_signin", details, null);
    }

    @Test
    void everyReceivableOperationIsSubmittedAndQueried() throws Exception {
        List<QueryNotePayableDetail> notes = Cmb.issue(Cmb.A, Cmb.B, "1000.00", "2000.00", "3000.00");
        // B signs the receipt of all three
        assertNotes(sign(Cmb.B, "03", notes), 3, "CS03/TF0301");
        // The front-end records B as holder of each of the three bills after the signing.
        assertEquals(List.of(Cmb.B, Cmb.B, Cmb.B), notes.stream().map(n -> Cmb.front.holder(n.getBillNo())).collect(Collectors.toList()));

        // B endorses the first to C, withdraws it, endorses it again, and C signs
        assertNotes(step(Cmb.B, "note_endorse", List.of(endorsement(Cmb.batch("endorse"), notes.get(0))), null), 1, "CS03/TF0302");
        // Cancelling with operation code 10 puts the note back to CS03/TF0301, the status it had
        // after signing.
        assertNotes(step(Cmb.B, "note_cancle", List.of(detail(Cmb.batch("cancle"), 1, notes.get(0), "10")), null), 1, "CS03/TF0301");
        assertNotes(step(Cmb.B, "note_endorse", List.of(endorsement(Cmb.batch("endorse"), notes.get(0))), null), 1, "CS03/TF0302");
        // C signs only the first note, with the same code 10 the endorsement cancel used.
        assertNotes(sign(Cmb.C, "10", notes.subList(0, 1)), 1, "CS03/TF0301");
        assertEquals(Cmb.C, Cmb.front.holder(notes.get(0).getBillNo()));

        // C discounts it with this bank
        NoteReceivableDetail discount = detail(Cmb.batch("discount"), 1, notes.get(0), null);
        discount.setOppBankName("招商银行深圳分行");
        discount.setOppCnapsCode("308584000013");
        discount.setDisCountRate("1.85");
        discount.setAcceptorCnapsCode("102290000019");
        assertNotes(step(Cmb.C, "note_discount", List.of(discount), null), 1, "CS03/TF0301");
        // After the discount the front-end records the counterparty CNAPS code, not an account, as
        // the holder.
        assertEquals("308584000013", Cmb.front.holder(notes.get(0).getBillNo()));
        // The 1.85 rate set above must reach the first discount message unchanged, as dscInr in
        // its first DiscountApplyX1 entry.
        assertEquals("1.85", Cmb.front.received("discount").get(0).body().getJSONArray("DiscountApplyX1").getJSONObject(0).getString("dscInr"));

        // B presents the other two for payment and withdraws one presentation
        String present = Cmb.batch("present");
        // Both presented notes share one batch, numbered 1 and 2, and both must show CS03/TF0302.
        assertNotes(step(Cmb.B, "present_payment", List.of(detail(present, 1, notes.get(1), null), detail(present, 2, notes.get(2), null)), null),
                2, "CS03/TF0302");
        // Only the presentation of notes.get(1) is cancelled (code 20) and returns to CS03/TF0301;
        // notes.get(2) stays presented.
        assertNotes(step(Cmb.B, "note_cancle", List.of(detail(Cmb.batch("cancle"), 1, notes.get(1), "20")), null), 1, "CS03/TF0301");

        // mistakes: endorsing a note B no longer holds (the bank lists it as not endorsable), an answer of a kind the
        // module does not know
        step(Cmb.B, "note_endorse", List.of(endorsement(Cmb.batch("endorse"), notes.get(0))), "银行返回此票据不能背书");
        // The return values are ignored because step already asserted the refusal; 99 is a code
        // none of the signings above use, and the message quotes it back.
        step(Cmb.B, "note_signin", List.of(detail(Cmb.batch("signin"), 1, notes.get(1), "99")), "暂不支持签收类型：99");
        // Filtering on this test's bill numbers keeps combusreply messages about any other bills
        // from counting.
        List<String> ours = notes.stream().map(QueryNotePayableDetail::getBillNo).collect(Collectors.toList());
        // Exactly four combusreply messages mention these bills, in the order received: three with
        // busCod BC03, then one with BC07.
        assertEquals(List.of("BC03", "BC03", "BC03", "BC07"), Cmb.front.received("combusreply").stream()
                .map(r -> r.body().getJSONArray("batchDetail").getJSONObject(0).getJSONArray("ComReplyDtlX1").getJSONObject(0))
                .filter(reply -> ours.contains(reply.getString("bilNbr"))).map(reply -> reply.getString("busCod")).collect(Collectors.toList()));
    }
}
