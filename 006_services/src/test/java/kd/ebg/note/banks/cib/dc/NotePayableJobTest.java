/*
 * Drives the CIB_DC payable operations end to end through NotePayableMethod and
 * QueryNotePayableMethod, then checks both the stored NotePayableInfo rows and what the front
 * recorded. note builds one detail, and run sends a batch, waits, sends the status query for the
 * same batch and waits again. The test chains batches so that later ones act on the bill numbers
 * the first issue batch produced. The front, uploads, contractPath and onlineRegister come in by
 * static import from CibDcTestSupport. NoteReceivableJobTest reuses note and run from here, so the
 * online registration switch must be off again before any other batch is issued.
 */
package kd.ebg.note.banks.cib.dc;

import static kd.ebg.note.banks.cib.dc.CibDcTestSupport.*;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.note.business.notePayable.NotePayableMethod;
import kd.ebg.note.business.notePayable.QueryNotePayableMethod;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableBody;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableDetail;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableBody;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.stubs.front.cib.CibDcFront;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** notePayable then queryNotePayable for each payable operation of CIB_DC. */
class NotePayableJobTest {

    @BeforeEach
    void start() throws Exception {
        CibDcTestSupport.start();
    }

    /**
     * Builds one detail with every field the issue path reads filled in. seq is reused as a suffix
     * of the contract number, the payee name and the payee account, so seq "01" gives contract
     * HT-01 and payee account 1170101001000001; assertions can then tell notes apart by seq.
     * billNo is null for an issue and the bank's bill number for every later operation.
     */
    static NotePayableDetail note(String seq, String billNo, String amount, String tranType) {
        NotePayableDetail d = new NotePayableDetail();
        d.setDetailSeqID(seq);
        d.setBillNo(billNo);
        d.setAmount(new BigDecimal(amount));
        d.setDraftType("AC01");
        d.setTransferFlag("EM00");
        d.setContractNo("HT-" + seq);
        d.setDesc("货款");
        d.setTranType(tranType);
        d.setIsNewECDS("1");
        // Dates are taken from the clock on each call, so the due date is always six months after
        // that day's issue and booking date.
        d.setBookingDate(LocalDate.now());
        d.setIssueDate(LocalDate.now());
        d.setDueDate(LocalDate.now().plusMonths(6));
        d.setPayeeAccName("福州收款有限公司" + seq);
        d.setPayeeAccNo("11701010010000" + seq);
        d.setPayeeCnapsCode("309391000011");
        d.setAcceptorAccName("兴业银行福州分行");
        d.setAcceptorAccNo("117010100100000999");
        d.setAcceptorBankCnaps("309391000011");
        return d;
    }

    /**
     * Sends one batch and returns the rows that the second wait yields. The status query is sent
     * only after the first wait returns, so it runs against rows the send has already updated.
     */
    static List<NotePayableInfo> run(String batch, String subBizType, NotePayableDetail... notes) throws Exception {
        // A mutable copy, because List.of(notes) gives an unmodifiable list and the body keeps
        // this list.
        List<NotePayableDetail> details = new ArrayList<>(List.of(notes));
        NotePayableBody body = new NotePayableBody();
        body.setBatchSeqId(batch);
        body.setDetails(details);
        body.setTotalCount(details.size());
        // Summed as BigDecimal from zero and printed without exponent; 1000.00, 2000.00 and 300.00
        // give "3300.00", since add keeps the larger scale.
        body.setTotalAmount(details.stream().map(NotePayableDetail::getAmount).reduce(BigDecimal.ZERO, BigDecimal::add).toPlainString());
        NotePayableRequest request = new NotePayableRequest();
        request.setHeader(header("notePayable", subBizType));
        request.setBody(body);
        new NotePayableMethod().executeClientRequest(request, context("notePayable", subBizType));
        // First wait, on left(status) for the rows. Its result is dropped; only the waiting
        // matters here.
        awaitPayable(batch, i -> left(i.getStatus()));
        QueryNotePayableBody queryBody = new QueryNotePayableBody();
        queryBody.setBatchSeqId(batch);
        QueryNotePayableRequest query = new QueryNotePayableRequest();
        query.setHeader(header("queryNotePayable", subBizType));
        query.setBody(queryBody);
        new QueryNotePayableMethod().executeClientRequest(query, context("queryNotePayable", subBizType));
        // The second wait takes a row once its sync count is positive or its status is FAIL. A
        // note refused at send stays FAIL without a sync, so FAIL must also end the wait.
        return awaitPayable(batch, i -> i.getSyncCount() > 0 || i.getStatus() == PaymentState.FAIL.getId());
    }

    /**
     * Picks the row of one detail by its seq. orElseThrow fails the test with
     * NoSuchElementException when the batch has no such row.
     */
    private static NotePayableInfo bySeq(List<NotePayableInfo> infos, String seq) {
        return infos.stream().filter(i -> seq.equals(i.getDetailSeqId())).findFirst().orElseThrow();
    }

    private static void assertState(PaymentState state, NotePayableInfo info) {
        // The failure message joins seq, status text, bankMsg and errorMsg, so a wrong state shows
        // the answer that caused it.
        assertEquals(state.getId(), info.getStatus(), info.getDetailSeqId() + ": " + info.getStatusMsg() + "/" + info.getBankMsg() + "/" + info.getErrorMsg());
    }

    /**
     * Issue (plain, then online financing with its contract fetched and stored), confirm of the contract (list and
     * detail queries), accept, cancel and revocation; each batch has one note the bank or the plug-in refuses.
     */
    @Test
    void payableOperationsAreSentAndTheirStatesQueried() throws Exception {
        // Plain issue first: with online registration off, the accepted notes are expected at note
        // status 010004.
        onlineRegister(false);
        NotePayableDetail noPayee = note("03", null, "300.00", "02");
        // An empty payee account is this batch's refused note. The bank's text for it is read from
        // bankMsg.
        noPayee.setPayeeAccNo("");
        List<NotePayableInfo> issued = run("CIB-P-REG", "remit_register", note("01", null, "1000.00", "02"),
                note("02", null, "2000.00", "02"), noPayee);
        // Bill numbers the bank assigned on issue; the accept, cancel and revocation batches below
        // act on these two notes.
        String b1 = bySeq(issued, "01").getBillNo();
        String b2 = bySeq(issued, "02").getBillNo();
        for (String seq : List.of("01", "02")) {
            assertState(PaymentState.SUCCESS, bySeq(issued, seq));
            assertEquals("010004", bySeq(issued, seq).getNoteStatus());
        }
        // The front kept the issued amount with the two decimals it was sent with.
        assertEquals("1000.00", front.note(b1).amount);
        assertState(PaymentState.FAIL, bySeq(issued, "03"));
        assertEquals("收款人账号不能为空", bySeq(issued, "03").getBankMsg());

        // Online financing on: each issued note becomes an application whose contract is fetched
        // and stored.
        onlineRegister(true);
        List<NotePayableInfo> financed;
        try {
            financed = run("CIB-P-FIN", "remit_register", note("11", null, "5000.00", "02"), note("12", null, "6000.00", "02"),
                    note("13", null, "7000.00", "02"), note("14", null, "8000.00", "02"), note("15", null, "9000.00", "02"),
                    note("16", null, "9500.00", "02"));
        } finally {
            // Runs even when run throws, so later issue batches, including those that
            // NoteReceivableJobTest.issue starts, go the plain way.
            onlineRegister(false);
        }
        // Each financed row is matched to its application at the front by the stored bank serial
        // number. reserved1 must hold the file id, reserved4 the md5 of the contract bytes and
        // reserved3 a path under /attachment/, and the front must have logged the download of that
        // file.
        for (NotePayableInfo fin : financed) {
            CibDcFront.Financing application = front.financing(fin.getBankSerialNo());
            assertState(PaymentState.SUCCESS, fin);
            assertEquals("000001", fin.getNoteStatus());
            assertEquals(application.fileId, fin.getReserved1());
            assertEquals(CibDcFront.md5(application.contract), fin.getReserved4());
            assertTrue(fin.getReserved3().startsWith("/attachment/"));
            assertTrue(front.received().contains("DOWNLOAD " + application.fileId + " " + application.fileName));
        }
        // Decoded as UTF-8 to compare as text. The contract of note 11 must appear in one of the
        // recorded uploads.
        String contract = new String(front.financing(bySeq(financed, "11").getBankSerialNo()).contract, StandardCharsets.UTF_8);
        assertTrue(uploads.stream().anyMatch(u -> u.contains(contract)), "the contract went to the file service");

        // the second note names an index the application does not have: it stays as the confirm left it
        CibDcFront.Financing application = front.financing(bySeq(financed, "11").getBankSerialNo());
        // The confirm reads the contract from contractPath by the fileName given in reserveds, so
        // the file has to exist before the batch runs.
        Files.write(contractPath.resolve("contract.txt"), application.contract);
        NotePayableDetail c1 = note("21", null, "5000.00", "02");
        // reserveds is a |-separated list of key=value pairs; clientref is the application's
        // clientRef followed by an index suffix, here _1.
        c1.setReserveds("fileName=contract.txt|clientref=" + application.clientRef + "_1|srvrId=" + application.srvrId);
        NotePayableDetail c2 = note("22", null, "5000.00", "02");
        c2.setReserveds("fileName=contract.txt|clientref=" + application.clientRef + "_2|srvrId=" + application.srvrId);
        List<NotePayableInfo> confirmed = run("CIB-P-CFM", "remit_confirm", c1, c2);
        assertState(PaymentState.SUCCESS, bySeq(confirmed, "21"));
        // Suffix _1 is expected to give billCodes.get(0), so the index in clientref counts from
        // one.
        assertEquals(application.billCodes.get(0), bySeq(confirmed, "21").getBillNo());
        assertEquals("010004", bySeq(confirmed, "21").getNoteStatus());
        // Note 22 uses _2. It ends SUBMITED, not FAIL, with the bank's text in bankMsg.
        assertState(PaymentState.SUBMITED, bySeq(confirmed, "22"));
        assertEquals("合同已确认", bySeq(confirmed, "22").getBankMsg());

        // the status query settles each note of the batch; the unknown note is refused by the bank
        List<NotePayableInfo> accepted = run("CIB-P-ACPT", "remit_accept", note("31", b1, "1000.00", "02"), note("32", b2, "2000.00", "02"),
                note("33", "530900000000000000000000000099", "10.00", "02"));
        // Both notes issued in the plain batch end at note status 020006 after the accept.
        for (String seq : List.of("31", "32")) {
            assertState(PaymentState.SUCCESS, bySeq(accepted, seq));
            assertEquals("020006", bySeq(accepted, seq).getNoteStatus());
        }
        // The bank refuses the unknown bill number, so the reason is in bankMsg.
        assertState(PaymentState.FAIL, bySeq(accepted, "33"));
        assertTrue(bySeq(accepted, "33").getBankMsg().contains("票据不存在"));

        // the accept of the first note is revoked; a revocation type the plug-in does not know is refused before sending
        List<NotePayableInfo> cancelled = run("CIB-P-CNL", "remit_cancle", note("41", b1, "1000.00", "02"), note("42", b2, "2000.00", "05"));
        assertState(PaymentState.SUCCESS, bySeq(cancelled, "41"));
        // The front keeps every application of a bill. The accept application of b1, bizType BC02,
        // must now be marked cancelled.
        assertTrue(front.apps(b1).stream().anyMatch(a -> "BC02".equals(a.bizType) && a.cancelled));
        assertState(PaymentState.FAIL, bySeq(cancelled, "42"));
        // The plug-in's own refusal text is in errorMsg, unlike the bank refusals, which are read
        // from bankMsg.
        assertTrue(bySeq(cancelled, "42").getErrorMsg().contains("不支持的撤销类型：05"));

        List<NotePayableInfo> revoked = run("CIB-P-REV", "remit_revocation", note("51", b1, "1000.00", "02"),
                note("52", "530900000000000000000000000098", "10.00", "02"));
        assertState(PaymentState.SUCCESS, bySeq(revoked, "51"));
        // After the revocation the front holds b1 at status 000002.
        assertEquals("000002", front.note(b1).status);
        assertState(PaymentState.FAIL, bySeq(revoked, "52"));
        // Across all the batches above, the front must have received each of these transaction
        // kinds. containsAll ignores order, repeats and extra entries.
        assertTrue(front.transactions().containsAll(List.of("NEWEBDRAWTRNRQ", "NEWEBDRAWFINANCETRNRQ", "NEWEBQUERYDRAWFINANCETRNRQ",
                "NEWEBCONFIRMDRAWFINTRNRQ", "NEWEBQUERYDRAWFINLISTTRNRQ", "NEWEBQUERYDRAWFINDTLTRNRQ", "NEWEBACPTTRNRQ",
                "NEWEBRECEDEQUERYTRNRQ", "NEWEBRECEDETRNRQ", "NEWEBCANCLTRNRQ", "NEWEBBIZPROCESSSTSQUERYTRNRQ")));
    }
}
