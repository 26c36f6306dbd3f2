package kd.ebg.note.banks.cib.dc;

import static kd.ebg.note.banks.cib.dc.CibDcTestSupport.*;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.business.noteDetail.NoteDetailMethod;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * queryNoteDetail through the endorsement-info class: the back of a note the bank issued and then endorsed or
 * pledged, fetched page by page (the stand-in gives one record a page) and kept for the endorse and pledge records.
 */
class NoteDetailJobTest {

    @BeforeEach
    void start() throws Exception {
        CibDcTestSupport.start();
    }

    @Test
    void theBackOfANoteIsReadPageByPage() throws Exception {
        List<String> n = NoteReceivableJobTest.issue("CIB-D-ISS", "700.00", "800.00");
        NoteReceivableJobTest.run("CIB-D-END", "note_endorse", NoteReceivableJobTest.note("01", n.get(0), "700.00", "10"));
        NoteReceivableJobTest.run("CIB-D-PLG", "pledge_note", NoteReceivableJobTest.note("02", n.get(1), "800.00", "18"));
        // The front is shared across tests and keeps every message it received, so only the
        // increase is checked.
        int pagesBefore = pages(n.get(0));

        Detail endorsed = detail(n.get(0));
        assertEquals(n.get(0), endorsed.getNoteNo());
        List<NoteSidesInfo> sides = endorsed.getNoteSidesInfo();
        assertEquals(1, sides.size());
        // The back holds only the endorsement; the issue record does not appear as a side.
        assertEquals(List.of("10", ACC, "12901010010000" + "01", "厦门被背书有限公司01", "EM00"), List.of(sides.get(0).getBusinessCode(),
                sides.get(0).getInitiatorAcNo(), sides.get(0).getOpponentAcNo(), sides.get(0).getOpponentName(), sides.get(0).getTransferFlag()));
        // the issue record on page 1 is passed over; page 2 holds the endorsement
        assertEquals(pagesBefore + 2, pages(n.get(0)));

        List<NoteSidesInfo> pledged = detail(n.get(1)).getNoteSidesInfo();
        assertEquals(List.of("18"), pledged.stream().map(NoteSidesInfo::getBusinessCode).toList());
        assertEquals("12901010010000" + "02", pledged.get(0).getOpponentAcNo());

        // a note the bank never issued: its answer is an error, and no detail comes back
        EBServiceException e = assertThrows(EBServiceException.class, () -> detail("530900000000000000000000000097"));
        // String.valueOf keeps a null message from throwing here, so the assert reports it
        // instead.
        assertTrue(String.valueOf(e.getMessage()).contains("票据不存在"), e.getMessage());
    }

    private static int pages(String noteNo) {
        // A page is a request that names the back query transaction and carries this note number.
        return (int) front.received().stream().filter(m -> m.contains("NEWEBBACKQUERYTRNRQ") && m.contains(noteNo)).count();
    }

    private static Detail detail(String noteNo) throws Exception {
        NoteDetailRequestBody body = new NoteDetailRequestBody();
        body.setDraftType("AC01");
        body.setNoteNo(noteNo);
        // Asks for page 1 only; the later pages are fetched without being asked for, as the page
        // count below shows.
        body.setPageNum(1);
        NoteDetailRequest request = new NoteDetailRequest();
        request.setHeader(header("queryNoteDetail", "endorseInfo"));
        request.setBody(body);
        List<Detail> details = new NoteDetailMethod().executeClientRequest(request, context("queryNoteDetail", "endorseInfo")).getBody().getDetails();
        // Exactly one detail is expected for each note asked about.
        assertEquals(1, details.size());
        return details.get(0);
    }
}
