/*
 * Runs receivable operations end to end against the stub front. The helpers issue and accept
 * notes, receiveOn submits an operation for an account, and queryReceive syncs a batch by its id.
 * Assertions check PaymentState ids, status codes and the requests the front recorded. One test
 * covers the classic line and one the codeless line (isNewECDS "0"), and each begins with start().
 * Steps follow the note's lifecycle: acceptance before the acceptor signs, delivery before B
 * signs, and B's holding before any endorsement or discount. A step taken out of that order is
 * checked to fail with the bank's message.
 */
package kd.ebg.note.banks.cmbc.dc;

import static kd.ebg.note.banks.cmbc.dc.CmbcDcHost.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.stubs.front.cmbc.CmbcDcFront;

import org.junit.jupiter.api.Test;

/** noteReceivable then queryNoteReceivable for each receivable operation, classic (NoteRecivableAdapterImpl) and codeless. */
class NoteReceivableJobTest {

    /**
     * getStatus returns an int id, so the states are kept as ints for direct comparison.
     */
    private static final int SUBMITED = PaymentState.SUBMITED.getId(), SUCCESS = PaymentState.SUCCESS.getId(),
            FAIL = PaymentState.FAIL.getId();

    @Test
    void classicOperations() throws Exception {
        CmbcDcFront front = start();
        List<NotePayableInfo> notes = issued("R-REG", "3000.00", "4000.00");
        payOn("R-ACPT", "remit_accept", null, null, notes);

        // sign: the acceptor signs both acceptances; the status comes from the bank's note info
        List<NoteReceivableInfo> sign = receiveOn(A, "R-SA", "note_signin", "02", null, null, notes);
        // A sign-in with tranType "02" and no isNewECDS goes to the classic
        // SigninNoteReceivableImpl, whose name is recorded on each result.
        assertTrue(sign.get(0).getImplClassName().endsWith("SigninNoteReceivableImpl"));
        // Submitting only yields SUBMITED; success appears once the batch is synced.
        assertEquals(List.of(SUBMITED, SUBMITED), List.of(sign.get(0).getStatus(), sign.get(1).getStatus()));
        // Both notes share one batch, so the first note's batch id returns both.
        sign = queryReceive(A, sign.get(0).getBatchSeqId());
        for (NoteReceivableInfo note : sign) {
            assertEquals(SUCCESS, note.getStatus(), note.getBankMsg());
            assertEquals("020006", note.getNoteStatus());
        }
        // The recorded AcceptSignUp for the second note carries its contract number as rgctId and
        // signUpMark "1".
        assertTrue(front.received("AcceptSignUp").stream().map(r -> r.getChild("xDataBody")).anyMatch(r ->
                notes.get(1).getContractNo().equals(r.getChildText("rgctId")) && "1".equals(r.getChildText("signUpMark"))));
        payOn("R-RCV", "remit_receive", null, null, notes);
        for (NoteReceivableInfo note : queryReceive(B, receiveOn(B, "R-SB", "note_signin", "03", null, null, notes).get(0).getBatchSeqId())) {
            assertEquals("030006", note.getNoteStatus());
        }

        // endorse the first to C (waits for C), discount the second (the bank signs when asked)
        List<NoteReceivableInfo> endorse = queryReceive(B, receiveOn(B, "R-END", "note_endorse", null, null, C, notes.subList(0, 1)).get(0).getBatchSeqId());
        // The endorsement stays SUBMITED at 100001 until C signs it further down.
        assertEquals(SUBMITED, endorse.get(0).getStatus());
        assertEquals("100001", endorse.get(0).getNoteStatus());
        assertEquals(C, last("EndorsmtApply").getChildText("receiverAcctNo"));
        List<NoteReceivableInfo> discount = queryReceive(B, receiveOn(B, "R-DSC", "note_discount", null, null, C, notes.subList(1, 2)).get(0).getBatchSeqId());
        assertEquals(SUCCESS, discount.get(0).getStatus());
        assertEquals("110106", discount.get(0).getNoteStatus());
        // The rate sent is read from the last DiscountableBillApply request the front recorded.
        assertEquals("2.15", last("DiscountableBillApply").getChildText("discRate"));

        // a mistake the code checks: endorsing the discounted note, which B no longer holds
        NoteReceivableInfo wrong = receiveOn(B, "R-END2", "note_endorse", null, null, C, notes.subList(1, 2)).get(0);
        // The rejection comes back from the submission itself, so no query is needed to see FAIL.
        assertEquals(FAIL, wrong.getStatus());
        assertTrue(wrong.getErrorMsg().contains("银行返回该票无法背书"), wrong.getErrorMsg());

        // cancel the endorsement (10), endorse again and let C sign it
        List<NoteReceivableInfo> cancel = queryReceive(B, receiveOn(B, "R-CNL", "note_cancle", "10", null, null, notes.subList(0, 1)).get(0).getBatchSeqId());
        assertEquals(SUCCESS, cancel.get(0).getStatus());
        endorse = receiveOn(B, "R-END3", "note_endorse", null, null, C, notes.subList(0, 1));
        queryReceive(C, receiveOn(C, "R-SC", "note_signin", "10", null, null, notes.subList(0, 1)).get(0).getBatchSeqId());
        // The batch from R-END3 is queried again after C's sign-in, and it turns from SUBMITED to
        // SUCCESS with 100006.
        endorse = queryReceive(B, endorse.get(0).getBatchSeqId());
        assertEquals(SUCCESS, endorse.get(0).getStatus());
        assertEquals("100006", endorse.get(0).getNoteStatus());

        // C presents it for payment; the acceptor pays (signs 20) and the note is settled
        List<NoteReceivableInfo> present = queryReceive(C, receiveOn(C, "R-PAY", "present_payment", null, null, null, notes.subList(0, 1)).get(0).getBatchSeqId());
        assertEquals(SUBMITED, present.get(0).getStatus());
        assertEquals("200001", present.get(0).getNoteStatus());
        // A's sign-in with tranType "20" settles the presentment, so a second query of C's batch
        // reads SUCCESS and 000000.
        queryReceive(A, receiveOn(A, "R-SP", "note_signin", "20", null, null, notes.subList(0, 1)).get(0).getBatchSeqId());
        present = queryReceive(C, present.get(0).getBatchSeqId());
        assertEquals(SUCCESS, present.get(0).getStatus());
        assertEquals("000000", present.get(0).getNoteStatus());
    }

    @Test
    void codelessOperations() throws Exception {
        CmbcDcFront front = start();
        List<NotePayableInfo> notes = issued("RN-REG", "500.00", "700.00");
        payOn("RN-ACPT", "remit_accept", null, "0", notes);

        // sign through CodelessNoteRecivableAdapterImpl; the query reads the transaction, then the note's face
        List<NoteReceivableInfo> sign = receiveOn(A, "RN-SA", "note_signin", null, "0", null, notes);
        // With isNewECDS "0" and no tranType, the sign-in goes to SignCodelessImpl.
        assertTrue(sign.get(1).getImplClassName().endsWith("SignCodelessImpl"));
        for (NoteReceivableInfo note : queryReceive(A, sign.get(0).getBatchSeqId())) {
            assertEquals(SUCCESS, note.getStatus(), note.getBankMsg());
            // The codeless line reports a status pair of CS and TF codes instead of a six-digit
            // code.
            assertEquals(List.of("CS02", "TF0101"), List.of(note.getNoteStatus(), note.getCirStatus()));
        }
        payOn("RN-RCV", "remit_receive", null, "0", notes);
        queryReceive(B, receiveOn(B, "RN-SB", "note_signin", null, "0", null, notes).get(0).getBatchSeqId());

        // endorse the first to C, cancel it (10: the revocable list is checked first); discount the second
        List<NoteReceivableInfo> endorse = queryReceive(B, receiveOn(B, "RN-END", "note_endorse", null, "0", C, notes.subList(0, 1)).get(0).getBatchSeqId());
        assertEquals(SUBMITED, endorse.get(0).getStatus());
        // A pending endorsement reads CS03 with TF0302.
        assertEquals(List.of("CS03", "TF0302"), List.of(endorse.get(0).getNoteStatus(), endorse.get(0).getCirStatus()));
        List<NoteReceivableInfo> cancel = queryReceive(B, receiveOn(B, "RN-CNL", "note_cancle", "10", "0", null, notes.subList(0, 1)).get(0).getBatchSeqId());
        assertEquals(SUCCESS, cancel.get(0).getStatus());
        // Cancelling an endorsement (10) asks the revocable list with queryType "03".
        assertEquals("03", last("B2eNbsRevocableDraftsQry").getChildText("queryType"));
        List<NoteReceivableInfo> discount = queryReceive(B, receiveOn(B, "RN-DSC", "note_discount", null, "0", C, notes.subList(1, 2)).get(0).getBatchSeqId());
        assertEquals(SUCCESS, discount.get(0).getStatus());
        // The front's own status for the note shows that the discount was signed.
        assertEquals("买断式贴现已签收", front.statusOf(notes.get(1).getBillNo()));

        // a mistake the code checks: cancelling the discount, which is no longer pending
        NoteReceivableInfo wrong = receiveOn(B, "RN-CNL2", "note_cancle", "11", "0", null, notes.subList(1, 2)).get(0);
        // After the discount was signed the note is no longer revocable, so cancelling it (11)
        // fails at submission.
        assertEquals(FAIL, wrong.getStatus());
        assertTrue(wrong.getErrorMsg().contains("可撤销票据列表中不存在该票据"), wrong.getErrorMsg());

        // present the first for payment: sent, waiting for the acceptor
        List<NoteReceivableInfo> present = queryReceive(B, receiveOn(B, "RN-PAY", "present_payment", null, "0", null, notes.subList(0, 1)).get(0).getBatchSeqId());
        // Presentment on the codeless line goes to PaymentCodelessImpl and stays SUBMITED after
        // its sync.
        assertTrue(present.get(0).getImplClassName().endsWith("PaymentCodelessImpl"));
        assertEquals(SUBMITED, present.get(0).getStatus());
        assertEquals("提示付款待签收", front.statusOf(notes.get(0).getBillNo()));
    }
}
