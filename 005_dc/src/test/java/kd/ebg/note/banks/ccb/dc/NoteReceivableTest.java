/*
 * Drives the bank's receivable operations end to end against the simulated front, in classic mode
 * (isNewECDS "1") and codeless mode ("0"). Each test builds details with note, and run sends them
 * as a noteReceivable batch. run then waits on awaitReceivable until the batch has moved past
 * INITIAL, PACKAGED and SUBMITTING, sends queryNoteReceivable for the same batch id, and waits
 * again until every note is synced or failed. Several tests rely on bank state set by earlier
 * calls in the same test: pledged bills are released later, and endorsed bills must first be
 * signed. The shared front is read through static imports, and CcbDcTestSupport.start runs before
 * each test.
 */
package kd.ebg.note.banks.ccb.dc;

import static kd.ebg.note.banks.ccb.dc.CcbDcTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.ebg.note.business.noteReceivable.NoteReceivableMethod;
import kd.ebg.note.business.noteReceivable.QueryNoteReceivableMethod;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableBody;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableDetail;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableRequest;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** noteReceivable then queryNoteReceivable for each receivable operation of this bank, classic and codeless. */
class NoteReceivableTest {

    @BeforeEach
    void start() throws Exception {
        // Runs before every test, so each test method starts from whatever state
        // CcbDcTestSupport.start sets up and does not depend on the order of the test methods.
        CcbDcTestSupport.start();
    }

    /**
     * Builds one detail with fixed counterparty, acceptor and discount fields. The issue date is
     * one month back and the due date five months ahead, so the due date is always in the future.
     * bankRefKey is "OLD" plus the seq, for example "OLDd1".
     */
    static NoteReceivableDetail note(String seq, String billNo, String amount, String operationCode) {
        NoteReceivableDetail d = new NoteReceivableDetail();
        d.setDetailSeqID(seq);
        d.setBillNo(billNo);
        d.setOppAmount(amount);
        d.setDraftType("AC01");
        d.setTransferFlag("EM00");
        d.setDesc("往来款");
        d.setOperationCode(operationCode);
        d.setOtherInfo("SU00");
        d.setIssueDate(LocalDate.now().minusMonths(1));
        d.setDueDate(LocalDate.now().plusMonths(5));
        d.setOppAccName("深圳被背书公司");
        d.setOppAccNo("44050100000000555");
        d.setOppCnapsCode("105584000005");
        d.setAcceptorAccNo("44050100000000999");
        d.setAcceptorCnapsCode("105581000013");
        d.setDisCountRate("2.4");
        d.setDiscountType("1");
        d.setBankRefKey("OLD" + seq);
        d.setBankRefDate("20240101");
        return d;
    }

    /**
     * Returns the infos from the second wait, so callers see the states after the query, not after
     * the submission.
     */
    static List<NoteReceivableInfo> run(String batch, String subBizType, String isNewECDS, NoteReceivableDetail... notes) throws Exception {
        List<NoteReceivableDetail> details = new ArrayList<>(List.of(notes));
        // Every detail in the batch gets the same isNewECDS value, so one batch never mixes
        // classic and codeless notes.
        details.forEach(d -> d.setIsNewECDS(isNewECDS));
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batch);
        body.setDetails(details);
        body.setTotalCount(details.size());
        // The header total is the BigDecimal sum of the detail amounts, for example 500.00 +
        // 600.00 = 1100.00. toPlainString keeps the sum out of exponent notation.
        body.setTotalAmount(details.stream().map(d -> amount(d.getOppAmount())).reduce(amount("0"), java.math.BigDecimal::add).toPlainString());
        NoteReceivableRequest request = new NoteReceivableRequest();
        request.setHeader(header("noteReceivable", subBizType));
        request.setBody(body);
        new NoteReceivableMethod().executeClientRequest(request, context("noteReceivable", subBizType));
        // The query below is only sent after this wait returns, so it never races the submission
        // that is still being packaged or submitted.
        awaitReceivable(batch, i -> left(i.getStatus(), PaymentState.INITIAL, PaymentState.PACKAGED, PaymentState.SUBMITTING));
        // The query body carries only the batch id, so the query looks up the notes that the batch
        // above stored.
        NoteReceivableBody queryBody = new NoteReceivableBody();
        queryBody.setBatchSeqId(batch);
        QueryNoteReceivableRequest query = new QueryNoteReceivableRequest();
        query.setHeader(header("queryNoteReceivable", subBizType));
        query.setBody(queryBody);
        new QueryNoteReceivableMethod().executeClientRequest(query, context("queryNoteReceivable", subBizType));
        // A note the bank refused before sending never gets a sync, so FAIL is also accepted as an
        // end state; otherwise this wait would not return for the refused batch.
        return awaitReceivable(batch, i -> i.getSyncCount() > 0 || i.getStatus() == PaymentState.FAIL.getId());
    }

    static String bill(String prefix, int i) {
        return NotePayableTest.bill(prefix, i);
    }

    private static void assertStates(List<NoteReceivableInfo> infos, PaymentState... states) {
        // Sorting by bill number makes the check independent of the order the query returns rows
        // in, so callers list the expected states in bill-number order.
        List<Integer> actual = infos.stream().sorted(Comparator.comparing(NoteReceivableInfo::getBillNo)).map(NoteReceivableInfo::getStatus).toList();
        // The failure message lists each bill with its status, bank and error messages, so a wrong
        // state shows the bank's reason.
        assertEquals(java.util.Arrays.stream(states).map(PaymentState::getId).toList(), actual,
                infos.stream().map(n -> n.getBillNo() + ":" + n.getStatusMsg() + "/" + n.getBankMsg() + "/" + n.getErrorMsg()).toList().toString());
    }

    /** Sign, endorse (batch file and single), discount, present for payment, pledge, release and cancel. */
    @Test
    void classicOperationsAreSentAndTheirStatesQueried() throws Exception {
        // The two signed bills are reused by the endorsement batch below, so signing must come
        // first.
        List<NoteReceivableInfo> signed = run("CCB-R-SGN", "note_signin", "1", note("d1", bill("3301581", 1), "500.00", "10"),
                note("d2", bill("3301581", 2), "600.00", "10"));
        assertStates(signed, PaymentState.SUCCESS, PaymentState.SUCCESS);
        assertEquals(ACC, front.note(bill("3301581", 1)).holderAcc);
        // The obssid of the first returned info must equal the batch number the front recorded for
        // bill 2, so both notes share one bank batch.
        assertEquals(front.note(bill("3301581", 2)).batchNo, signed.get(0).getObssid());
        assertStates(run("CCB-R-END", "note_endorse", "1", note("d1", bill("3301581", 1), "500.00", "10"),
                note("d2", bill("3301581", 2), "600.00", "10")), PaymentState.SUCCESS, PaymentState.SUCCESS);
        // A one-note endorsement goes through the single path; its toAcc must be the opposite
        // account that note sets.
        assertStates(run("CCB-R-END1", "note_endorse", "1", note("d1", bill("3301581", 3), "500.00", "10")), PaymentState.SUCCESS);
        assertEquals("44050100000000555", front.note(bill("3301581", 3)).toAcc);
        assertStates(run("CCB-R-DSC", "note_discount", "1", note("d1", bill("3301581", 4), "500.00", "10"),
                note("d2", bill("3301581", 5), "600.00", "10")), PaymentState.SUCCESS, PaymentState.SUCCESS);
        // a single note goes in a 6WH008 message of its own
        assertStates(run("CCB-R-DSC1", "note_discount", "1", note("d1", bill("3301581", 14), "500.00", "10")), PaymentState.SUCCESS);
        assertEquals("6WH008", front.note(bill("3301581", 14)).txCode);
        // a batch discount note without its discount type: the file is refused before anything is sent
        NoteReceivableDetail noType = note("d2", bill("3301581", 13), "600.00", "10");
        // With one note missing its discount type, both notes fail, not only this one, because the
        // whole batch file is refused.
        noType.setDiscountType(null);
        List<NoteReceivableInfo> refused = run("CCB-R-DSCX", "note_discount", "1", note("d1", bill("3301581", 12), "500.00", "10"), noType);
        assertStates(refused, PaymentState.FAIL, PaymentState.FAIL);
        // Only the first note's error message is checked for the refusal text; the second fails
        // with the same batch.
        assertTrue(refused.get(0).getErrorMsg().contains("贴现信息获取失败"), refused.get(0).getErrorMsg());
        // presentment is booked for the due date: the bank keeps it pending
        assertStates(run("CCB-R-PAY", "present_payment", "1", note("d1", bill("3301581", 6), "500.00", "10"),
                note("d2", bill("3301581", 7), "600.00", "10")), PaymentState.SUBMITED, PaymentState.SUBMITED);
        assertStates(run("CCB-R-PLG", "pledge_note", "1", note("d1", bill("3301581", 8), "500.00", "10"),
                note("d2", bill("3301581", 9), "600.00", "10")), PaymentState.SUCCESS, PaymentState.SUCCESS);
        // These are bills 8 and 9 pledged just above; releasing them depends on that earlier
        // pledge.
        List<NoteReceivableInfo> released = run("CCB-R-RPL", "remove_pledge", "1", note("d1", bill("3301581", 8), "500.00", "10"),
                note("d2", bill("3301581", 9), "600.00", "10"));
        assertStates(released, PaymentState.SUCCESS, PaymentState.SUCCESS);
        // The note status comes from the query reply for the released bill and is compared as an
        // opaque code.
        assertEquals("190006", released.get(0).getNoteStatus());
        assertStates(run("CCB-R-CNL", "note_cancle", "1", note("d1", bill("3301581", 10), "500.00", "10"),
                note("d2", bill("3301581", 11), "600.00", "10")), PaymentState.SUCCESS, PaymentState.SUCCESS);
        // Only checks that these transaction codes were sent at some point during the test, not
        // their order or count.
        assertTrue(front.txCodes().containsAll(List.of("6WH022", "6WH020", "6WH006", "6WH011", "6WH042", "6WH055", "6WH010", "6WH015")));
    }

    /** A batch discount whose interest a third party pays: its name and account follow the file header's 付息方式|付息人名称|付息人账号. */
    @Test
    void batchDiscountFileNamesTheInterestPayerBeforeItsAccount() throws Exception {
        // Discount type "2" is the third-party interest case here; each note names the payer and
        // its account.
        NoteReceivableDetail first = note("d1", bill("3301582", 1), "500.00", "10");
        NoteReceivableDetail second = note("d2", bill("3301582", 2), "600.00", "10");
        for (NoteReceivableDetail d : List.of(first, second)) {
            d.setDiscountType("2");
            d.setDiscountAccName("深圳付息公司");
            d.setDiscountAccNo("44050100000000777");
        }
        run("CCB-R-DSC2", "note_discount", "1", first, second);
        // The matching message must contain the simulator tag, the first bill and the type, payer
        // name and account as consecutive pipe-separated fields, in that order.
        assertTrue(front.received().stream().anyMatch(m -> m.contains("<simulator>") && m.contains(bill("3301582", 1))
                && m.contains("|2|深圳付息公司|44050100000000777|")), "interest payer name and account in the header's order");
    }

    /** The new-generation operations, packed and parsed by codeless schemes kept in the host data. */
    @Test
    void codelessOperationsAreSentAndTheirStatesQueried() throws Exception {
        // Each pair is a scheme id and the transaction code it sends. The two ids ending in "_R"
        // send 6WH213 and 6WH241, so the receivable side has schemes of its own for codes that
        // other schemes may also use.
        String[][] schemes = {{"6WH212", "6WH212"}, {"6WH243", "6WH243"}, {"6WH204", "6WH204"}, {"6WH233", "6WH233"},
                {"6WH207", "6WH207"}, {"6WH239", "6WH239"}, {"6WH209", "6WH209"}, {"6WH249", "6WH249"}, {"6WH205", "6WH205"},
                {"6WH235", "6WH235"}, {"6WH213_R", "6WH213"}, {"6WH241_R", "6WH241"}};
        for (String[] scheme : schemes) {
            // Maps bank fields to note fields: list number to bill number, amount to amount, and
            // the third account and name fields to the payee.
            CodelessSchemes.store(scheme[0], scheme[1], "noteReceivable", false, "BkListNo1:billNo", "BkAmt1:amount",
                    "BkAcctNo3:payeeAccNo", "Bk60Name3:payeeAccName");
        }
        String[] subBizTypes = {"note_signin", "note_endorse", "note_discount", "present_payment", "pledge_note", "note_cancle"};
        // Operation i uses bills 2i and 2i+1. For example, i = 5 (note_cancle) sends bills 10 and
        // 11, which is why the txCode check below reads bill 11.
        for (int i = 0; i < subBizTypes.length; i++) {
            String amount = i == 1 ? "0.00" : "600.00"; // the bank refuses an endorsement without amount
            List<NoteReceivableInfo> done = run("CCB-CR-" + i, subBizTypes[i], "0", note("d1", bill("4301581", 2 * i), "500.00", "10"),
                    note("d2", bill("4301581", 2 * i + 1), amount, "10"));
            // For the endorsement (i = 1) the second note carries amount 0.00, so it must fail
            // while the first succeeds.
            assertStates(done, PaymentState.SUCCESS, i == 1 ? PaymentState.FAIL : PaymentState.SUCCESS);
        }
        // The cancel note was sent with 6WH213, the code of the "6WH213_R" scheme.
        assertEquals("6WH213", front.note(bill("4301581", 11)).txCode);
        // Bill 3 is the zero-amount endorsement note; the front stored the bank's refusal text in
        // its summary.
        assertTrue(front.note(bill("4301581", 3)).summary.contains("票面金额须大于零"));
    }
}
