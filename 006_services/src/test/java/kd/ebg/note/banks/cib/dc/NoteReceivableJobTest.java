/*
 * Drives the CIB_DC receivable operations through NoteReceivableMethod and
 * QueryNoteReceivableMethod on notes first issued through NotePayableJobTest.run. run sends a
 * batch, waits, queries the same batch and waits until its rows are synced or failed; issue gives
 * each test fresh bill numbers. The second pledge and both revocations depend on the state earlier
 * batches left at the front, so the order of batches inside a test must be kept.
 */
package kd.ebg.note.banks.cib.dc;

import static kd.ebg.note.banks.cib.dc.CibDcTestSupport.*;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.ebg.note.business.noteReceivable.NoteReceivableMethod;
import kd.ebg.note.business.noteReceivable.QueryNoteReceivableMethod;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableDetail;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableBody;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableDetail;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableRequest;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.stubs.front.cib.CibDcFront;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** noteReceivable then queryNoteReceivable for each receivable operation of CIB_DC, on notes the bank issued. */
class NoteReceivableJobTest {

    @BeforeEach
    void start() throws Exception {
        CibDcTestSupport.start();
    }

    /**
     * seq is appended to the counterparty name and account, so seq "02" gives account
     * 1290101001000002, which the endorsement check compares with the front. The discount rate and
     * type are set on every detail, whatever its operation code.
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
        d.setGrdBag("0");
        d.setIsNewECDS("1");
        d.setIssueDate(LocalDate.now());
        d.setDueDate(LocalDate.now().plusMonths(6));
        d.setOppAccName("厦门被背书有限公司" + seq);
        d.setOppAccNo("12901010010000" + seq);
        d.setOppCnapsCode("309393000012");
        d.setAcceptorAccNo("117010100100000999");
        d.setAcceptorCnapsCode("309391000011");
        d.setDisCountRate("2.35");
        d.setDiscountType("1");
        return d;
    }

    /**
     * Same two waits as NotePayableJobTest.run, but the query body is a NoteReceivableBody and the
     * total is summed from the string oppAmount.
     */
    static List<NoteReceivableInfo> run(String batch, String subBizType, NoteReceivableDetail... notes) throws Exception {
        List<NoteReceivableDetail> details = new ArrayList<>(List.of(notes));
        NoteReceivableBody body = new NoteReceivableBody();
        body.setBatchSeqId(batch);
        body.setDetails(details);
        body.setTotalCount(details.size());
        // Each oppAmount is parsed here, so a non-numeric amount throws NumberFormatException
        // before anything is sent. For example, 100.00 and 200.00 give "300.00".
        body.setTotalAmount(details.stream().map(d -> new BigDecimal(d.getOppAmount())).reduce(BigDecimal.ZERO, BigDecimal::add).toPlainString());
        NoteReceivableRequest request = new NoteReceivableRequest();
        request.setHeader(header("noteReceivable", subBizType));
        request.setBody(body);
        new NoteReceivableMethod().executeClientRequest(request, context("noteReceivable", subBizType));
        // First wait, on left(status); its result is dropped.
        awaitReceivable(batch, i -> left(i.getStatus()));
        NoteReceivableBody queryBody = new NoteReceivableBody();
        queryBody.setBatchSeqId(batch);
        QueryNoteReceivableRequest query = new QueryNoteReceivableRequest();
        query.setHeader(header("queryNoteReceivable", subBizType));
        query.setBody(queryBody);
        new QueryNoteReceivableMethod().executeClientRequest(query, context("queryNoteReceivable", subBizType));
        // Takes each row once it is synced or FAIL, so refused notes also end the wait.
        return awaitReceivable(batch, i -> i.getSyncCount() > 0 || i.getStatus() == PaymentState.FAIL.getId());
    }

    /** Notes of the bank to work on: issued through notePayable. */
    static List<String> issue(String batch, String... amounts) throws Exception {
        List<NotePayableDetail> notes = new ArrayList<>();
        for (int i = 0; i < amounts.length; i++) {
            // Seqs are "9" followed by the index ("90", "91" and so on), so amounts[i] goes with
            // seq "9"+i.
            notes.add(NotePayableJobTest.note("9" + i, null, amounts[i], "02"));
        }
        // Online registration off, so these notes are issued the plain way with no financing.
        CibDcTestSupport.onlineRegister(false);
        // Rows are sorted by seq, so element i is the bill of amounts[i]. This holds for up to ten
        // amounts: an eleventh seq, "910", sorts as a string between "91" and "92".
        return NotePayableJobTest.run(batch, "remit_register", notes.toArray(new NotePayableDetail[0]))
                .stream().sorted(Comparator.comparing(NotePayableInfo::getDetailSeqId)).map(NotePayableInfo::getBillNo).toList();
    }

    private static NoteReceivableInfo bySeq(List<NoteReceivableInfo> infos, String seq) {
        return infos.stream().filter(i -> seq.equals(i.getDetailSeqId())).findFirst().orElseThrow();
    }

    /**
     * Checks success, then the bill number and the note status. The message names the seq and both
     * message fields.
     */
    private static void assertDone(NoteReceivableInfo info, String billNo, String noteStatus) {
        assertEquals(PaymentState.SUCCESS.getId(), info.getStatus(), info.getDetailSeqId() + ": " + info.getBankMsg() + "/" + info.getErrorMsg());
        assertEquals(billNo, info.getBillNo());
        assertEquals(noteStatus, info.getNoteStatus());
    }

    /**
     * Endorse, discount, pledge and revoke (cancel) notes the bank issued; the mistakes: a discount without a rate,
     * a pledge of a note already endorsed, and a revocation naming an operation the note did not have.
     */
    @Test
    void receivableOperationsAreSentAndTheirStatesQueried() throws Exception {
        // Five notes. The first two are endorsed, the third and fourth go to the discount batch
        // (the fourth one refused), and the fourth and fifth are pledged.
        List<String> n = issue("CIB-R-ISS", "100.00", "200.00", "300.00", "400.00", "500.00");

        List<NoteReceivableInfo> endorsed = run("CIB-R-END", "note_endorse", note("01", n.get(0), "100.00", "10"), note("02", n.get(1), "200.00", "10"));
        assertDone(bySeq(endorsed, "01"), n.get(0), "100006");
        assertDone(bySeq(endorsed, "02"), n.get(1), "100006");
        // Index 1 of the front's applications for the second note is expected to be the
        // endorsement, BC07, carrying the endorsee account and name that note built from seq 02,
        // and the amount.
        CibDcFront.App endorsement = front.apps(n.get(1)).get(1);
        assertEquals(List.of("BC07", "12901010010000" + "02", "厦门被背书有限公司02", "200.00"),
                List.of(endorsement.bizType, endorsement.rspAcct, endorsement.rspName, endorsement.amount));

        NoteReceivableDetail noRate = note("12", n.get(3), "400.00", "11");
        // An empty rate makes this note the refused one; the reason is expected in errorMsg.
        noRate.setDisCountRate("");
        List<NoteReceivableInfo> discounted = run("CIB-R-DSC", "note_discount", note("11", n.get(2), "300.00", "11"), noRate);
        assertDone(bySeq(discounted, "11"), n.get(2), "110106");
        assertEquals(PaymentState.FAIL.getId(), bySeq(discounted, "12").getStatus());
        assertTrue(bySeq(discounted, "12").getErrorMsg().contains("贴现利率不能为空"));

        List<NoteReceivableInfo> pledged = run("CIB-R-PLG", "pledge_note", note("21", n.get(3), "400.00", "18"), note("22", n.get(4), "500.00", "18"));
        assertDone(bySeq(pledged, "21"), n.get(3), "180006");
        assertDone(bySeq(pledged, "22"), n.get(4), "180006");
        // n.get(0) was endorsed in the first batch, so pledging it fails, and the message names
        // its bill number.
        NoteReceivableInfo endorsedAway = run("CIB-R-PLG2", "pledge_note", note("23", n.get(0), "100.00", "18")).get(0);
        assertEquals(PaymentState.FAIL.getId(), endorsedAway.getStatus());
        assertTrue(endorsedAway.getErrorMsg().contains(n.get(0) + "无法质押"), endorsedAway.getErrorMsg());

        // Revokes the endorsement of n.get(1) (code 10) and the pledge of n.get(3) (code 18). Both
        // return to 010004, the status the issue batches expect.
        List<NoteReceivableInfo> revoked = run("CIB-R-CNL", "note_cancle", note("31", n.get(1), "200.00", "10"), note("32", n.get(3), "400.00", "18"));
        assertDone(bySeq(revoked, "31"), n.get(1), "010004");
        assertDone(bySeq(revoked, "32"), n.get(3), "010004");
        // The pledge application, BC11, of n.get(3) must now be marked cancelled at the front.
        assertTrue(front.apps(n.get(3)).stream().anyMatch(a -> "BC11".equals(a.bizType) && a.cancelled));
        // n.get(2) was discounted (code 11), but this revocation names code 10. The bank finds no
        // such business, and the front status stays at the discount's 110106.
        NoteReceivableInfo wrongKind = run("CIB-R-CNL2", "note_cancle", note("33", n.get(2), "300.00", "10")).get(0);
        assertEquals(PaymentState.FAIL.getId(), wrongKind.getStatus());
        assertTrue(wrongKind.getBankMsg().startsWith("撤回的业务不存在"), wrongKind.getBankMsg());
        assertEquals("110106", front.note(n.get(2)).status);
    }

    /** Whole notes endorsed together: each goes with its own face amount. */
    @Test
    void wholeNotesEndorsedTogetherCarryTheirOwnAmounts() throws Exception {
        List<String> n = issue("CIB-R-ISS2", "600.00", "700.00");
        NoteReceivableDetail first = note("41", n.get(0), "600.00", "10");
        NoteReceivableDetail second = note("42", n.get(1), "700.00", "10");
        // grdBag "1" on both notes, against the "0" that note sets by default.
        first.setGrdBag("1");
        second.setGrdBag("1");
        List<NoteReceivableInfo> endorsed = run("CIB-R-END2", "note_endorse", first, second);
        assertDone(bySeq(endorsed, "41"), n.get(0), "100006");
        assertDone(bySeq(endorsed, "42"), n.get(1), "100006");
    }
}
