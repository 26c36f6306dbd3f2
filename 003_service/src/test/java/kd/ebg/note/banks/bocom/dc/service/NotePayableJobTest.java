/*
 * Runs every payable operation, first classic (flag 1) then new-generation (flag 0), on two
 * freshly issued notes, checking both the submit status and the follow-up query. step builds one
 * NotePayableDetail per note, numbered from 1 in list order with the note's number and range,
 * submits them as one batch and returns the queried result; assertNotes then compares the three
 * status fields of every note. The operations build on each other: issue, accept, present for
 * receipt, withdraw, void, then a refused acceptance. Afterwards the requests recorded by the
 * front are checked for action codes, drawer account and corp number.
 */
package kd.ebg.note.banks.bocom.dc.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.ebg.note.common.entity.biz.notepayable.NotePayableDetail;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableDetail;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** notePayable then queryNotePayable for each payable operation, classic (isNewECDS 1) and new-generation (0). */
class NotePayableJobTest {

    @BeforeAll
    static void start() throws Exception {
        Bocom.start();
    }

    /** Sends the step for the notes, checks what the submit stored, and gives back the query's answer. */
    private static List<QueryNotePayableDetail> step(String step, String flag, List<QueryNotePayableDetail> on, PaymentState submitted)
            throws Exception {
        // Uses a fresh batch; the longer overload lets a caller keep the batch and query it again
        // later.
        return step(Bocom.batch(step), step, flag, on, submitted);
    }

    private static List<QueryNotePayableDetail> step(String batch, String step, String flag, List<QueryNotePayableDetail> on,
                                                     PaymentState submitted) throws Exception {
        List<NotePayableDetail> notes = new ArrayList<>();
        for (QueryNotePayableDetail note : on) {
            // notes.size() + 1 numbers the details 1, 2, ... in the order of on; every detail
            // carries the amount 1000.00.
            NotePayableDetail detail = Bocom.payable(batch, notes.size() + 1, "1000.00", note.getBillNo(), flag);
            detail.setStartNo(note.getStartNo());
            detail.setEndNo(note.getEndNo());
            notes.add(detail);
        }
        for (NotePayableInfo info : Bocom.pay(batch, step, notes)) {
            // The failure message names the step and the bank's text, so a wrong status shows
            // which operation it came from.
            assertEquals(submitted.getId(), info.getStatus(), step + " " + info.getBankMsg());
        }
        return Bocom.queryPay(batch);
    }

    private static void assertNotes(List<QueryNotePayableDetail> notes, String ebStatus, String noteStatus, String cirStatus) {
        for (QueryNotePayableDetail note : notes) {
            // The bank message is the failure text, so a wrong state shows the bank's reason.
            assertEquals(ebStatus, note.getEbStatus(), note.getBankMsg());
            assertEquals(noteStatus, note.getNoteStatus());
            assertEquals(cirStatus, note.getCirStatus());
        }
    }

    @Test
    void everyPayableOperationIsSubmittedAndQueried() throws Exception {
        // Each pass issues its own notes, so the classic and new-generation runs share no notes.
        for (String flag : new String[]{"1", "0"}) {
            boolean news = "0".equals(flag);
            String issue = Bocom.batch("register");
            List<NotePayableDetail> notes = List.of(Bocom.payable(issue, 1, "1000.00", null, flag),
                    Bocom.payable(issue, 2, "2500.50", null, flag));
            for (NotePayableInfo info : Bocom.pay(issue, "remit_register", notes)) {
                assertEquals(PaymentState.SUBMITED.getId(), info.getStatus());
                // Every register response serial starts with 420201, the code under which the
                // front records the register requests checked at the end.
                assertTrue(info.getRspserialno().startsWith("420201"), info.getRspserialno());
            }
            List<QueryNotePayableDetail> issued = Bocom.queryPay(issue);
            assertNotes(issued, "BANK_SUCCESS", news ? "CS01" : "010004", news ? "TF0101" : null);
            // Two distinct bill numbers show that each detail was issued as its own note.
            assertEquals(2, issued.stream().map(QueryNotePayableDetail::getBillNo).distinct().count());
            if (news) {
                // The end numbers are the amounts in cents padded to twelve digits: 1000.00 gives
                // 000000100000 and 2500.50 gives 000000250050.
                assertEquals(java.util.Set.of("000000100000", "000000250050"), issued.stream().map(QueryNotePayableDetail::getEndNo).collect(Collectors.toSet()));
            }

            assertNotes(step("remit_accept", flag, issued, PaymentState.SUBMITED), "BANK_SUCCESS", news ? "CS02" : "020006", news ? "TF0101" : null);
            // presented for receipt: the payee has not signed yet
            String presented = Bocom.batch("remit_receive");
            // The batch is kept in presented so the same receipt can be queried again after it is
            // withdrawn.
            assertNotes(step(presented, "remit_receive", flag, issued.subList(0, 1), PaymentState.SUBMITED), "BANK_PROCESSING", news ? "CS02" : "030001", news ? "TF0302" : null);
            // withdrawn: back to accepted
            assertNotes(step("remit_cancle", flag, issued.subList(0, 1), PaymentState.SUBMITED), "BANK_SUCCESS", news ? "CS02" : "020006", news ? "TF0101" : null);
            if (news) {
                // the withdrawn presentation is not reported done (the classic query reads only the note's state)
                QueryNotePayableDetail withdrawn = Bocom.queryPay(presented, "unittest").get(0);
                assertEquals("BANK_UNKNOWN", withdrawn.getEbStatus(), withdrawn.getBankMsg());
                assertEquals("已撤回", withdrawn.getBankMsg());
            }
            // The second note is voided; the first stays accepted.
            assertNotes(step("remit_revocation", flag, issued.subList(1, 2), PaymentState.SUBMITED), "BANK_SUCCESS", news ? "CS05" : "000002", news ? "TF0501" : null);

            // a voided note cannot be presented for acceptance: the bank refuses, the state stays open
            List<QueryNotePayableDetail> refused = step("remit_accept", flag, issued.subList(1, 2), PaymentState.UNKNOWN);
            assertEquals(news ? "BANK_UNKNOWN" : "BANK_PROCESSING", refused.get(0).getEbStatus());
            assertEquals(news ? "交易失败:查无此交易" : "银行处理中", refused.get(0).getBankMsg());
        }
        List<String> actions = Bocom.front.received("420202").stream().map(r -> r.getChild("body").getChildText("ActionCode"))
                .collect(Collectors.toList());
        // contains, not equals, so codes sent before or after this sequence do not fail the check.
        assertTrue(String.join(",", actions).contains("07,07,10,06,02,07"), actions.toString());
        for (Element register : Bocom.front.received("420201")) {
            assertEquals(Bocom.A, register.getChild("body").getChildText("DrwrAcctId"));
            assertEquals("C0001", register.getChild("head").getChildText("corp_no"));
        }
    }
}
