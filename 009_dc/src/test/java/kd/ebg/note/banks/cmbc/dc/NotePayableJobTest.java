package kd.ebg.note.banks.cmbc.dc;

import static kd.ebg.note.banks.cmbc.dc.CmbcDcHost.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.ebg.note.common.entity.biz.notepayable.NotePayableDetail;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.stubs.front.cmbc.CmbcDcFront;

import org.junit.jupiter.api.Test;

/** notePayable then queryNotePayable for each payable operation, classic (NotePayableAdapterImpl) and codeless. */
class NotePayableJobTest {

    /**
     * getStatus() returns the int id of a PaymentState, so the ids are compared, not the enum.
     */
    private static final int SUBMITED = PaymentState.SUBMITED.getId(), SUCCESS = PaymentState.SUCCESS.getId(),
            FAIL = PaymentState.FAIL.getId();

    @Test
    void classicOperations() throws Exception {
        CmbcDcFront front = start();
        // issue: IssueDraftAdd, then the syncs find it pending registration, register it (DraftReg) and read the result
        List<NotePayableInfo> notes = issued("P-REG", "1000.00", "2500.50");
        for (NotePayableInfo note : notes) {
            assertEquals(SUCCESS, note.getStatus(), note.getBankMsg());
            assertEquals("010004", note.getNoteStatus());
            // The message of this assert is the bill number, so a failure shows which note broke
            // the format.
            assertTrue(note.getBillNo().startsWith("530") && note.getContractNo().startsWith("RG"), note.getBillNo());
            assertTrue(note.getImplClassName().endsWith("RegisterNotePayableImpl"));
        }
        // the dates go out as the booking day, whatever the JVM's zone
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        assertTrue(front.received("IssueDraftAdd").stream().map(r -> r.getChild("xDataBody"))
                .anyMatch(r -> "2500.50".equals(r.getChildText("billMoney")) && today.equals(r.getChildText("issueDt"))));

        // accept both: sent, then waiting for the acceptor's signature
        List<NotePayableInfo> accept = payOn("P-ACPT", "remit_accept", null, null, notes);
        // Right after sending, both notes are SUBMITED. After one query, only the first has moved
        // on to a note status.
        assertEquals(List.of(SUBMITED, SUBMITED), List.of(accept.get(0).getStatus(), accept.get(1).getStatus()));
        accept = queryPay(accept.get(0).getBatchSeqId());
        assertEquals("020001", accept.get(0).getNoteStatus());
        assertEquals(SUBMITED, accept.get(1).getStatus());

        // cancel the second acceptance (02), then revoke that note: both succeed
        List<NotePayableInfo> cancel = payOn("P-CNL", "remit_cancle", "02", null, notes.subList(1, 2));
        assertEquals(SUBMITED, cancel.get(0).getStatus());
        cancel = queryPay(cancel.get(0).getBatchSeqId());
        assertEquals(SUCCESS, cancel.get(0).getStatus());
        assertEquals("010004", cancel.get(0).getNoteStatus());
        List<NotePayableInfo> revoke = queryPay(payOn("P-REV", "remit_revocation", null, null, notes.subList(1, 2)).get(0).getBatchSeqId());
        assertEquals(SUCCESS, revoke.get(0).getStatus());
        assertEquals("000002", revoke.get(0).getNoteStatus());
        // statusOf reads the front's own note status, which is independent of what the sync
        // stored.
        assertEquals("票据已作废", front.statusOf(notes.get(1).getBillNo()));

        // a mistake the code checks: accepting the revoked note, which the bank no longer lists as acceptable
        NotePayableInfo again = payOn("P-ACPT2", "remit_accept", null, null, notes.subList(1, 2)).get(0);
        assertEquals(FAIL, again.getStatus());
        assertTrue(again.getErrorMsg().contains("银行返回该票据无法提示承兑"), again.getErrorMsg());

        // the acceptor signs the first: the acceptance succeeds; the second's acceptance, withdrawn above, failed (operStatus 5);
        // then deliver the first to the payee and cancel that (03)
        queryReceive(A, receiveOn(A, "P-SIGN", "note_signin", "02", null, null, notes.subList(0, 1)).get(0).getBatchSeqId());
        accept = queryPay(accept.get(0).getBatchSeqId());
        assertEquals(SUCCESS, accept.get(0).getStatus());
        assertEquals("020006", accept.get(0).getNoteStatus());
        // Once its acceptance was withdrawn, the second note ends FAIL and its note status returns
        // to "010004".
        assertEquals(List.of(FAIL, "010004"), List.of(accept.get(1).getStatus(), accept.get(1).getNoteStatus()));
        List<NotePayableInfo> receive = queryPay(payOn("P-RCV", "remit_receive", null, null, notes.subList(0, 1)).get(0).getBatchSeqId());
        assertEquals(SUBMITED, receive.get(0).getStatus());
        assertEquals("030001", receive.get(0).getNoteStatus());
        cancel = queryPay(payOn("P-CNL3", "remit_cancle", "03", null, notes.subList(0, 1)).get(0).getBatchSeqId());
        assertEquals(SUCCESS, cancel.get(0).getStatus());
        assertEquals("提示承兑已签收", front.statusOf(notes.get(0).getBillNo()));
    }

    @Test
    void issueAmongMoreThanAPageOfPendingNotes() throws Exception {
        CmbcDcFront front = start();
        // 101 notes wait for registration: the searching sync stops at the page that has the note and sends no
        // registration (the next sync does); two more syncs finish them
        String batch = batch("P-MANY");
        List<NotePayableDetail> details = new ArrayList<>();
        for (int i = 1; i <= 101; i++) {
            // 101 notes of 1.00 each make the 101.00 total passed below.
            details.add(drawn("d" + i, "1.00"));
        }
        pay(batch, "remit_register", "101.00", details);
        int registered = front.received("DraftReg").size();
        // After the first sync, every note is still SUBMITED. distinct() collapses the 101
        // statuses to one.
        assertEquals(List.of(SUBMITED), queryPay(batch).stream().map(NotePayableInfo::getStatus).distinct().collect(Collectors.toList()));
        assertEquals(registered, front.received("DraftReg").size());
        queryPay(batch);
        queryPay(batch);
    }

    @Test
    void codelessOperations() throws Exception {
        CmbcDcFront front = start();
        List<NotePayableInfo> notes = issued("N-REG", "800.00", "1200.00");

        // accept through CodelessNotePayableAdapterImpl and the stored scheme; the query reads the status and the face
        List<NotePayableInfo> accept = payOn("N-ACPT", "remit_accept", null, "0", notes);
        assertTrue(accept.get(0).getImplClassName().endsWith("AcceptCodelessImpl"));
        assertEquals(List.of(SUBMITED, SUBMITED), List.of(accept.get(0).getStatus(), accept.get(1).getStatus()));
        // The check only passes if the second note's bill number reached the bank in an
        // acceptable-draft query.
        assertTrue(front.received("B2eNbsAcceptancebleDraft").stream().anyMatch(r -> notes.get(1).getBillNo().equals(r.getChild("xDataBody").getChildText("billNo"))));
        accept = queryPay(accept.get(0).getBatchSeqId());
        assertEquals(List.of("CS01", "TF0102"), List.of(accept.get(0).getNoteStatus(), accept.get(0).getCirStatus()));

        // cancel the second acceptance (the revocable list is checked first); revoke it (destroyable list first)
        NotePayableInfo cancel = payOn("N-CNL", "remit_cancle", "02", "0", notes.subList(1, 2)).get(0);
        assertEquals(SUBMITED, cancel.getStatus());
        // Cancelling an acceptance lists revocable drafts with queryType "01". The receivable test
        // uses "03" for an endorsement.
        assertEquals("01", last("B2eNbsRevocableDraftsQry").getChildText("queryType"));
        List<NotePayableInfo> revoke = queryPay(payOn("N-REV", "remit_revocation", null, "0", notes.subList(1, 2)).get(0).getBatchSeqId());
        assertEquals(SUCCESS, revoke.get(0).getStatus());
        assertEquals(List.of("CS05", "TF0501"), List.of(revoke.get(0).getNoteStatus(), revoke.get(0).getCirStatus()));

        // a mistake the code checks: cancelling an acceptance that is no longer pending
        NotePayableInfo wrong = payOn("N-CNL2", "remit_cancle", "02", "0", notes.subList(1, 2)).get(0);
        assertEquals(FAIL, wrong.getStatus());
        assertTrue(wrong.getErrorMsg().contains("可撤销票据列表中不存在该票据"), wrong.getErrorMsg());

        // once the acceptor has signed, deliver the first to the payee
        queryReceive(A, receiveOn(A, "N-SIGN", "note_signin", null, "0", null, notes.subList(0, 1)).get(0).getBatchSeqId());
        List<NotePayableInfo> receive = queryPay(payOn("N-RCV", "remit_receive", null, "0", notes.subList(0, 1)).get(0).getBatchSeqId());
        assertTrue(receive.get(0).getImplClassName().endsWith("ReceivePayableCodelessImpl"));
        assertEquals(SUBMITED, receive.get(0).getStatus());
        assertEquals(List.of("CS02", "TF0102"), List.of(receive.get(0).getNoteStatus(), receive.get(0).getCirStatus()));
        // The receive query reads the note's face, so the last draft-detail request names the
        // first note.
        assertEquals(notes.get(0).getBillNo(), last("B2eNbsDraftDetail").getChildText("billNo"));
    }

    @Test
    void codelessIssueAndCancel() throws Exception {
        CmbcDcFront front = start();
        // issue two notes on the codeless line (RegisterImpl); each sync (QueryRegisterImpl) reads the bill and its status
        String batch = batch("N-ISS");
        List<NotePayableDetail> details = List.of(drawn("d1", "300.00"), drawn("d2", "450.00"));
        // isNewECDS "0" sends the issue to the codeless RegisterImpl.
        details.forEach(d -> d.setIsNewECDS("0"));
        List<NotePayableInfo> notes = pay(batch, "remit_register", "750.00", details);
        assertEquals(List.of(SUBMITED, SUBMITED), List.of(notes.get(0).getStatus(), notes.get(1).getStatus()), notes.get(0).getErrorMsg());
        // The first query only moves the sync along. The asserts below use the second, and the
        // bill number must be the same in both.
        notes = queryPay(batch);
        List<NotePayableInfo> again = queryPay(batch);
        for (int i = 0; i < 2; i++) {
            assertEquals(List.of(SUCCESS, "CS01", "TF0101"), Arrays.asList(again.get(i).getStatus(), again.get(i).getNoteStatus(), again.get(i).getCirStatus()));
            assertEquals(notes.get(i).getBillNo(), again.get(i).getBillNo());
            assertEquals("出票已登记", front.statusOf(again.get(i).getBillNo()));
        }

        // accept both, then withdraw both acceptances (CanclePayableCodelessImpl): the syncs settle them
        payOn("N-IACPT", "remit_accept", null, "0", notes);
        // Only the cancel batch id is kept. Its first query moves the sync, and the second is the
        // one checked.
        String cancel = payOn("N-ICNL", "remit_cancle", "02", "0", notes).get(0).getBatchSeqId();
        queryPay(cancel);
        for (NotePayableInfo note : queryPay(cancel)) {
            // After the withdrawal, each note is SUCCESS with the same statuses it had right after
            // issue.
            assertEquals(List.of(SUCCESS, "CS01", "TF0101"), Arrays.asList(note.getStatus(), note.getNoteStatus(), note.getCirStatus()));
        }
    }
}
