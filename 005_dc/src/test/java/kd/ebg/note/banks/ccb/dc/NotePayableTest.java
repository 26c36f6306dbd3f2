/*
 * Drives payable notes through send and status sync, with the support's front object recording
 * what it receives. Each run sends a batch through NotePayableMethod and waits for the notes to
 * leave the initial, packaged and submitting states. It then sends the status query and waits
 * until notes are synced or failed. The tests check per-note states, note statuses, the
 * transaction codes and files the front recorded, and refusals that happen before anything is
 * sent. isNewECDS "1" selects the classic operations and "0" the codeless ones, which first need
 * their schemes stored through CodelessSchemes.
 */
package kd.ebg.note.banks.ccb.dc;

import static kd.ebg.note.banks.ccb.dc.CcbDcTestSupport.*;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.business.notePayable.NotePayableMethod;
import kd.ebg.note.business.notePayable.QueryNotePayableMethod;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableBody;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableDetail;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableBody;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** notePayable then queryNotePayable for each payable operation of this bank, classic and codeless. */
class NotePayableTest {

    /**
     * Calls the support's start before each test, as NoteInfoTest does.
     */
    @BeforeEach
    void start() throws Exception {
        CcbDcTestSupport.start();
    }

    /**
     * Builds a detail with a fixed draft type, transfer flag, payee and acceptor, a contract
     * number taken from seq (e.g. "HT-d1"), today as booking date and a due date six months ahead;
     * tests change draft type, due date or tran type afterwards where they need to.
     */
    static NotePayableDetail note(String seq, String billNo, String amount, String tranType) {
        NotePayableDetail d = new NotePayableDetail();
        d.setDetailSeqID(seq);
        d.setBillNo(billNo);
        d.setAmount(amount(amount));
        d.setDraftType("AC01");
        d.setTransferFlag("EM00");
        d.setContractNo("HT-" + seq);
        d.setDesc("货款");
        d.setTranType(tranType);
        d.setBookingDate(LocalDate.now());
        d.setDueDate(LocalDate.now().plusMonths(6));
        d.setPayeeAccName("广州收款公司");
        d.setPayeeAccNo("44050100000000777");
        d.setPayeeCnapsCode("105581000013");
        d.setAcceptorAccName("建设银行广州分行");
        d.setAcceptorAccNo("44050100000000999");
        d.setAcceptorBankCnaps("105581000013");
        return d;
    }

    static List<NotePayableInfo> run(String batch, String subBizType, String isNewECDS, NotePayableDetail... notes) throws Exception {
        List<NotePayableDetail> details = new ArrayList<>(List.of(notes));
        // Every detail in the batch gets the same isNewECDS, so one batch never mixes the classic
        // and codeless paths.
        details.forEach(d -> d.setIsNewECDS(isNewECDS));
        NotePayableBody body = new NotePayableBody();
        body.setBatchSeqId(batch);
        body.setDetails(details);
        body.setTotalCount(details.size());
        // The total amount is the sum of the detail amounts starting from amount("0"), e.g.
        // 1000.00 + 2000.00 gives "3000.00".
        body.setTotalAmount(details.stream().map(NotePayableDetail::getAmount).reduce(amount("0"), BigDecimal::add).toPlainString());
        NotePayableRequest request = new NotePayableRequest();
        request.setHeader(header("notePayable", subBizType));
        request.setBody(body);
        new NotePayableMethod().executeClientRequest(request, context("notePayable", subBizType));
        // The query is sent only after this wait, which passes each info's status to left()
        // together with the initial, packaged and submitting states.
        awaitPayable(batch, i -> left(i.getStatus(), PaymentState.INITIAL, PaymentState.PACKAGED, PaymentState.SUBMITTING));
        QueryNotePayableBody queryBody = new QueryNotePayableBody();
        queryBody.setBatchSeqId(batch);
        QueryNotePayableRequest query = new QueryNotePayableRequest();
        query.setHeader(header("queryNotePayable", subBizType));
        query.setBody(queryBody);
        new QueryNotePayableMethod().executeClientRequest(query, context("queryNotePayable", subBizType));
        // The second wait's condition accepts an info once it has been synced at least once or has
        // status FAIL; the infos it returns are the run's result.
        return awaitPayable(batch, i -> i.getSyncCount() > 0 || i.getStatus() == PaymentState.FAIL.getId());
    }

    /**
     * Zero-pads the number to fill 30 characters after the prefix: prefix "1301581" (7 characters)
     * and 1 give the format "%s%023d", which is "1301581", then 22 zeros, then "1".
     */
    static String bill(String prefix, int i) {
        return String.format("%s%0" + (30 - prefix.length()) + "d", prefix, i);
    }

    /**
     * Checks the count first, then compares statuses after sorting infos by bill number, so
     * expected states are given in bill-number order, not in the order the query returned them; on
     * mismatch the message lists each bill with its status, bank and error messages.
     */
    private static void assertStates(List<NotePayableInfo> infos, PaymentState... states) {
        assertEquals(states.length, infos.size());
        List<Integer> actual = infos.stream().sorted(java.util.Comparator.comparing(NotePayableInfo::getBillNo)).map(NotePayableInfo::getStatus).toList();
        List<Integer> expected = java.util.Arrays.stream(states).map(PaymentState::getId).toList();
        assertEquals(expected, actual, infos.stream().map(n -> n.getBillNo() + ":" + n.getStatusMsg() + "/" + n.getBankMsg() + "/" + n.getErrorMsg()).toList().toString());
    }

    /** Issue (31 notes: by a file uploaded to the front proxy), receive, revoke and cancel, each then synchronised. */
    @Test
    void classicOperationsAreSentAndTheirStatesQueried() throws Exception {
        // Two issued notes must both succeed with note status "020006", and the first one's obssid
        // must equal the batch number the front recorded for its bill.
        List<NotePayableInfo> issued = run("CCB-P-REG", "remit_register", "1",
                note("d1", bill("1301581", 1), "1000.00", "03"), note("d2", bill("1301581", 2), "2000.00", "03"));
        assertStates(issued, PaymentState.SUCCESS, PaymentState.SUCCESS);
        assertEquals("020006", issued.get(0).getNoteStatus());
        assertEquals(front.note(bill("1301581", 1)).batchNo, issued.get(0).getObssid());

        // Bills run from 1301582…0 to 1301582…30; the last one, index 30, is the bill looked for
        // in the front's file message.
        NotePayableDetail[] many = new NotePayableDetail[31];
        for (int i = 0; i < many.length; i++) {
            many[i] = note("m" + i, bill("1301582", i), "100.00", "03");
        }
        List<NotePayableInfo> filed = run("CCB-P-REG31", "remit_register", "1", many);
        assertTrue(filed.stream().allMatch(i -> i.getStatus() == PaymentState.SUCCESS.getId() && i.getObssid().equals(front.note(i.getBillNo()).batchNo)));
        assertTrue(front.received().stream().anyMatch(m -> m.contains("<simulator>") && m.contains(bill("1301582", 30))), "the file went to the front proxy");

        // The same two bills are received with tran type "10" and must report note status
        // "030006".
        List<NotePayableInfo> received = run("CCB-P-RCV", "remit_receive", "1",
                note("d1", bill("1301581", 1), "1000.00", "10"), note("d2", bill("1301581", 2), "2000.00", "10"));
        assertStates(received, PaymentState.SUCCESS, PaymentState.SUCCESS);
        assertEquals("030006", received.get(0).getNoteStatus());

        // Revokes two of the 31 notes issued above.
        assertStates(run("CCB-P-REV", "remit_revocation", "1", note("d1", bill("1301582", 1), "100.00", "03"),
                note("d2", bill("1301582", 2), "100.00", "03")), PaymentState.SUCCESS, PaymentState.SUCCESS);

        // the second note names an operation the cancel's pre-query does not know: refused before it is sent
        List<NotePayableInfo> cancelled = run("CCB-P-CNL", "remit_cancle", "1",
                note("d1", bill("1301582", 3), "100.00", "03"), note("d2", bill("1301583", 4), "100.00", "99"));
        // In bill-number order the 1301582 note comes first and succeeds; the 1301583 note fails.
        assertStates(cancelled, PaymentState.SUCCESS, PaymentState.FAIL);
        assertEquals("6WH015", front.note(bill("1301582", 3)).txCode);
        // The front has no record at all for the refused bill.
        assertNull(front.note(bill("1301583", 4)));
        // containsAll ignores order and extra codes, so these eight codes must all have been seen
        // across the test's runs.
        assertTrue(front.txCodes().containsAll(List.of("6WH002", "6WH026", "6W0112", "6WH020", "6WH048", "6WH055", "6WH005", "6WH015")));

        // the classic adapter has no accept operation
        assertThrows(EBServiceException.class, () -> run("CCB-P-ACPT", "remit_accept", "1", note("d1", bill("1301581", 1), "1000.00", "03")));
    }
    /** Two notes due on different days: the status queries ask for the whole due-date range. */
    @Test
    void notesDueOnDifferentDaysAreAllFound() throws Exception {
        // The second note is due a month after the first, seven months from today.
        NotePayableDetail later = note("d2", bill("1301584", 2), "2000.00", "03");
        later.setDueDate(LocalDate.now().plusMonths(7));
        assertStates(run("CCB-P-DUE", "remit_register", "1", note("d1", bill("1301584", 1), "1000.00", "03"), later),
                PaymentState.SUCCESS, PaymentState.SUCCESS);
        // The same detail object is reused for the receive with tran type "10", so both runs carry
        // the same two due dates.
        later.setTranType("10");
        assertStates(run("CCB-P-DUE-R", "remit_receive", "1", note("d1", bill("1301584", 1), "1000.00", "10"), later),
                PaymentState.SUCCESS, PaymentState.SUCCESS);
    }

    /** 6WH003 carries one note: a batch of two electronic notes is refused before anything is sent. */
    @Test
    void aBatchOfElectronicNotesIsRefused() throws Exception {
        NotePayableDetail first = note("d1", bill("1301585", 1), "1000.00", "03");
        NotePayableDetail second = note("d2", bill("1301585", 2), "2000.00", "03");
        // Both notes switch from note()'s AC01 draft type to AC02.
        first.setDraftType("AC02");
        second.setDraftType("AC02");
        assertStates(run("CCB-P-AC02", "remit_register", "1", first, second), PaymentState.FAIL, PaymentState.FAIL);
    }

    /** The new-generation operations, packed and parsed by codeless schemes kept in the host data. */
    @Test
    void codelessOperationsAreSentAndTheirStatesQueried() throws Exception {
        // Schemes are stored before any codeless run: 6WH202 maps BkListNo1, BkAmt1 and Bk8Date2
        // to bill number, amount and due date, each of the eight codes in the loop maps only
        // BkListNo1 to billNo, and 6WH203 has no field mapping.
        CodelessSchemes.store("6WH202", "6WH202", "notePayable", true, "BkListNo1:billNo", "BkAmt1:amount", "Bk8Date2:dueDate");
        for (String code : new String[]{"6WH227", "6WH231", "6WH225", "6WH230", "6WH214", "6WH229", "6WH213", "6WH241"}) {
            CodelessSchemes.store(code, code, "notePayable", false, "BkListNo1:billNo");
        }
        CodelessSchemes.store("6WH203", "6WH203", "notePayable", false);
        assertStates(run("CCB-C-REG", "remit_register", "0", note("d1", bill("2301581", 1), "1000.00", "03"),
                note("d2", bill("2301581", 2), "2000.00", "03")), PaymentState.SUCCESS, PaymentState.SUCCESS);
        // The front records code 6WH200 for the first issued bill.
        assertEquals("6WH200", front.note(bill("2301581", 1)).txCode);

        List<NotePayableInfo> accepted = run("CCB-C-ACPT", "remit_accept", "0", note("d1", bill("2301581", 1), "1000.00", "03"),
                note("d2", bill("2301581", 2), "2000.00", "03"));
        // Besides both states, the front must have the first bill's amount as "1000.00", and a
        // front-proxy message must hold the second bill's line in the form bill|2000.00|.
        assertStates(accepted, PaymentState.SUCCESS, PaymentState.SUCCESS);
        assertEquals("1000.00", front.note(bill("2301581", 1)).amount);
        assertTrue(front.received().stream().anyMatch(m -> m.contains("<frontProxyRequst>") && m.contains(bill("2301581", 2) + "|2000.00|")),
                "the scheme's file went to the front proxy");

        // the second note has no amount: the bank refuses it
        List<NotePayableInfo> received = run("CCB-C-RCV", "remit_receive", "0", note("d1", bill("2301581", 1), "1000.00", "10"),
                note("d2", bill("2301581", 2), "0.00", "10"));
        // In bill-number order the note with amount 1000.00 succeeds and the one with amount 0.00
        // fails.
        assertStates(received, PaymentState.SUCCESS, PaymentState.FAIL);
        // The refused note's bank message must carry the bank's text that the face amount must be
        // greater than zero.
        assertTrue(received.stream().anyMatch(i -> i.getBankMsg().contains("票面金额须大于零")));

        assertStates(run("CCB-C-REV", "remit_revocation", "0", note("d1", bill("2301581", 3), "100.00", "03"),
                note("d2", bill("2301581", 4), "100.00", "03")), PaymentState.SUCCESS, PaymentState.SUCCESS);
        assertStates(run("CCB-C-CNL", "remit_cancle", "0", note("d1", bill("2301581", 5), "100.00", "03"),
                note("d2", bill("2301581", 6), "100.00", "03")), PaymentState.SUCCESS, PaymentState.SUCCESS);
        // The front records the cancel of the second bill under 6WH213, one of the codes stored
        // above.
        assertEquals("6WH213", front.note(bill("2301581", 6)).txCode);
    }
}
