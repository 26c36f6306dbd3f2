/*
 * Tests the note detail query against the stub front-end in its classic mode (isNewECDS "1") and
 * its codeless mode ("0"). Each test first sends notes through NoteReceivableTest.run or
 * NotePayableTest.run so that the stub holds them. It then runs NoteDetailMethod directly and
 * filters the result down to its own bill-number prefix with mine. The stub and its records are
 * shared with other tests, so the prefixes keep each test's notes apart. Codeless cases store
 * their scheme with CodelessSchemes.store before sending anything.
 */
package kd.ebg.note.banks.ccb.dc;

import static kd.ebg.note.banks.ccb.dc.CcbDcTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.business.noteDetail.NoteDetailMethod;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableDetail;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** queryNoteDetail: notes waiting for this account's answer, held by it and issued by it, classic and codeless. */
class NoteDetailTest {

    @BeforeEach
    void start() throws Exception {
        // Runs before every test. After the first call it only restarts the host check, because
        // the stub, login and account already exist.
        CcbDcTestSupport.start();
    }

    /**
     * Draft type AC01 and page 1 are fixed. The header and the context use the same sub-type, and
     * noteNo may be null for list queries.
     */
    static List<Detail> query(String subBizType, String tranType, String isNewECDS, String noteNo) throws Exception {
        NoteDetailRequestBody body = new NoteDetailRequestBody();
        body.setDraftType("AC01");
        body.setTranType(tranType);
        body.setIsNewECDS(isNewECDS);
        body.setPageNum(1);
        body.setNoteNo(noteNo);
        NoteDetailRequest request = new NoteDetailRequest();
        request.setHeader(header("queryNoteDetail", subBizType));
        request.setBody(body);
        return new NoteDetailMethod().executeClientRequest(request, context("queryNoteDetail", subBizType)).getBody().getDetails();
    }

    /** A note endorsed to this test's account, so the bank holds it for the account's answer. */
    static NoteReceivableDetail toUs(String seq, String billNo, String amount) {
        // Starts from a note with operation "10" and points its counterparty at this test's
        // account, so the stub lists it for this account.
        NoteReceivableDetail note = NoteReceivableTest.note(seq, billNo, amount, "10");
        note.setOppAccNo(ACC);
        note.setOppAccName("本公司");
        return note;
    }

    static List<Detail> mine(List<Detail> details, String prefix) {
        // Notes without a number are dropped. Sorting by note number keeps the asserted indexes
        // independent of the order the stub returns.
        return details.stream().filter(d -> d.getNoteNo() != null && d.getNoteNo().startsWith(prefix)).sorted(java.util.Comparator.comparing(Detail::getNoteNo)).toList();
    }

    /** Classic: reply (with each note's endorsements), hold and pre-registered, and an unsupported type refused. */
    @Test
    void classicDetailsComeFromWhatTheBankWasSent() throws Exception {
        NoteReceivableTest.run("CCB-D-END1", "note_endorse", "1", toUs("d1", NotePayableTest.bill("5301581", 1), "700.00"));
        // One single-note run plus one two-note run (sent by file) give three notes under prefix
        // 5301581, which the size check of 3 expects.
        NoteReceivableTest.run("CCB-D-END2", "note_endorse", "1", toUs("d1", NotePayableTest.bill("5301581", 2), "800.00"),
                toUs("d2", NotePayableTest.bill("5301581", 3), "900.00")); // by file
        List<Detail> reply = mine(query("reply", "10", "1", null), "5301581");
        assertEquals(3, reply.size());
        assertEquals("本公司", reply.get(2).getPayeeAccName());
        assertEquals(ACC, reply.get(0).getApplicantAcNo());
        assertEquals("10", reply.get(0).getNoteSidesInfo().get(0).getBusinessCode());
        assertEquals("本公司", reply.get(0).getNoteSidesInfo().get(0).getOpponentName());

        // pledged to this account, then released: the bank lists them as release waiting for an answer (190001)
        for (int i = 1; i <= 2; i++) {
            NoteReceivableTest.run("CCB-D-PLG" + i, "pledge_note", "1", toUs("d1", NotePayableTest.bill("5301586", i), "300.00"));
        }
        NoteReceivableTest.run("CCB-D-RPL", "remove_pledge", "1", toUs("d1", NotePayableTest.bill("5301586", 1), "300.00"),
                toUs("d2", NotePayableTest.bill("5301586", 2), "300.00"));
        List<Detail> released = mine(query("reply", "18", "1", null), "5301586");
        assertEquals(2, released.size());
        assertEquals("190001", released.get(1).getNoteStatus());

        NoteReceivableTest.run("CCB-D-SGN", "note_signin", "1", NoteReceivableTest.note("d1", NotePayableTest.bill("5301582", 1), "300.00", "10"),
                NoteReceivableTest.note("d2", NotePayableTest.bill("5301582", 2), "400.00", "10"));
        // Marked before the hold query, so the stub fails the history lookup for the second note
        // only. The second sorted entry is therefore the one flagged "Y".
        front.noHistory.add(NotePayableTest.bill("5301582", 2)); // its history lookup fails: still listed, marked
        List<Detail> held = mine(query("hold", "10", "1", null), "5301582");
        assertEquals(2, held.size());
        assertEquals(ACC, held.get(0).getHolderAccNo());
        assertEquals("Y", held.get(1).getIsNoteSidesError());

        NotePayableTest.run("CCB-D-REG", "remit_register", "1", NotePayableTest.note("d1", NotePayableTest.bill("5301583", 1), "900.00", "03"),
                NotePayableTest.note("d2", NotePayableTest.bill("5301583", 2), "950.00", "03"));
        List<Detail> issued = mine(query("preRegister", "10", "1", null), "5301583");
        assertEquals(2, issued.size());
        // Expects a due date six months after today in eight-digit form; a run that crosses
        // midnight could see two different dates.
        assertEquals(java.time.LocalDate.now().plusMonths(6).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE), issued.get(1).getDueDate());

        // tranType "99" must be refused with an EBServiceException whose message contains the
        // quoted text; the message is also passed to the assert for diagnosis.
        EBServiceException refused = assertThrows(EBServiceException.class, () -> query("reply", "99", "1", null));
        assertTrue(refused.getMessage().contains("暂不支持的查询类型"), refused.getMessage());
        // The stub records every transaction code it receives, so this checks that the classic
        // path sent each of the five listed codes at least once.
        assertTrue(front.txCodes().containsAll(List.of("6WH028", "6WH049", "6WH032", "6WH023", "6WH024")));
    }

    /** Codeless: the reply list by its scheme, and a note's history (sides) by the info query; an unknown note refused. */
    @Test
    void codelessDetailsComeFromWhatTheBankWasSent() throws Exception {
        // Stored before the endorsements. Each DETAILINFO of this scheme carries BkAcctNo1 bound
        // to the note's accno.
        CodelessSchemes.store("6WH242", "6WH242", "queryNoteDetail", false, "BkAcctNo1:accno");
        NoteReceivableTest.run("CCB-D-CEND", "note_endorse", "1", toUs("d1", NotePayableTest.bill("5301584", 1), "650.00"));
        // by file: one to this account, one to another
        NoteReceivableTest.run("CCB-D-CEND2", "note_endorse", "1", toUs("d1", NotePayableTest.bill("5301584", 2), "660.00"),
                NoteReceivableTest.note("d2", NotePayableTest.bill("5301584", 3), "670.00", "10"));
        // Note 3 was sent with note() rather than toUs, so its counterparty is not this account.
        // Only notes 1 and 2 are expected, in that order.
        List<Detail> reply = mine(query("reply", "10", "0", null), "5301584");
        assertEquals(List.of(NotePayableTest.bill("5301584", 1), NotePayableTest.bill("5301584", 2)), reply.stream().map(Detail::getNoteNo).toList());

        // pre-registered: the agreement numbers (6WH274), then each one's notes (6WH275)
        CodelessSchemes.store("6WH274", "6WH274", "queryNoteDetail", false);
        NotePayableTest.run("CCB-D-CREG", "remit_register", "1", NotePayableTest.note("d1", NotePayableTest.bill("5301585", 1), "900.00", "03"),
                NotePayableTest.note("d2", NotePayableTest.bill("5301585", 2), "950.00", "03"));
        List<Detail> issued = mine(query("preRegister", "40", "0", null), "5301585");
        assertEquals(2, issued.size());
        assertEquals(java.time.LocalDate.now().plusMonths(6).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE), issued.get(1).getDueDate());

        // Note 1 was endorsed once by toUs, so its history has one side whose counterparty name is
        // the one toUs set.
        List<Detail> info = query("info", "10", "0", NotePayableTest.bill("5301584", 1));
        assertEquals(1, info.get(0).getNoteSidesInfo().size());
        assertEquals("本公司", info.get(0).getNoteSidesInfo().get(0).getOpponentName());
        // Note number 9 under this prefix was never sent, so the info query must throw.
        assertThrows(EBServiceException.class, () -> query("info", "10", "0", NotePayableTest.bill("5301584", 9)));
    }
}
