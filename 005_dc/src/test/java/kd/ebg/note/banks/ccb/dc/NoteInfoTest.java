/*
 * Runs the bank's discount trial and checks its figures. Each test builds notes and sends them
 * together as one queryNoteInfo request through QueryNoteInfoMethod, using the header and context
 * from CcbDcTestSupport. It then compares the returned interest, discount amount and interest days
 * with values worked out here, and checks that a note already past due gets no detail back.
 */
package kd.ebg.note.banks.ccb.dc;

import static kd.ebg.note.banks.ccb.dc.CcbDcTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.note.business.noteinfo.QueryNoteInfoMethod;
import kd.ebg.note.common.entity.biz.noteinfo.DetailResponseBody;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoDetail;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** queryNoteInfo through NoteInfoImpl: the bank's discount trial of each note (NoteInfosImpl: see NoteDetailTest, "info"). */
class NoteInfoTest {

    /**
     * Calls the support's start before each test; the trial helper takes its header and context
     * from the same support class.
     */
    @BeforeEach
    void start() throws Exception {
        CcbDcTestSupport.start();
    }

    /**
     * Builds one trial note where only the number, amount, due date and rate vary, with the
     * pay-rate type and payee CNAPS code fixed; the due date is written as yyyyMMdd
     * (BASIC_ISO_DATE).
     */
    static NoteInfoDetail note(String noteNo, String amount, LocalDate due, String rate) {
        NoteInfoDetail detail = new NoteInfoDetail();
        detail.setNoteNo(noteNo);
        detail.setAmount(amount);
        detail.setDueDate(due.format(DateTimeFormatter.BASIC_ISO_DATE));
        detail.setDiscountRate(rate);
        detail.setPayRateType("1");
        detail.setPayeeCnapsCode("105581000013");
        return detail;
    }

    /**
     * Puts the notes into one body whose total count is the number of notes, sends it, and returns
     * the response body's details; the ArrayList copy gives the body a mutable list in place of
     * List.of's immutable one.
     */
    static List<NoteInfoDetail> trial(NoteInfoDetail... notes) throws Exception {
        DetailResponseBody body = new DetailResponseBody();
        body.setDetails(new ArrayList<>(List.of(notes)));
        body.setTotalCount(notes.length);
        NoteInfoRequest request = new NoteInfoRequest();
        request.setHeader(header("queryNoteInfo", "queryNoteInfo"));
        request.setBody(body);
        return new QueryNoteInfoMethod().executeClientRequest(request, context("queryNoteInfo", "queryNoteInfo")).getBody().getDetails();
    }

    @Test
    void theBankWorksOutEachNotesDiscountAndRefusesAPastDueDate() throws Exception {
        // Due dates are relative to today, so the first note is 90 days from due and the second
        // 120.
        LocalDate due = LocalDate.now().plusDays(90);
        List<NoteInfoDetail> result = trial(note("600158100000000000000000000001", "10000.00", due, "3.6"),
                note("600158100000000000000000000002", "20000.00", due.plusDays(30), "2.4"));
        // The checks below read details by index, so they expect one detail per note in the order
        // sent.
        assertEquals(2, result.size());
        long days = ChronoUnit.DAYS.between(LocalDate.now(), due);
        // Expected interest is amount × rate (percent) × days ÷ 36000, rounded half-up to cents:
        // 10000.00 × 3.6 × 90 / 36000 = 90.00, so the discount amount is 10000.00 − 90.00 =
        // 9910.00.
        BigDecimal interest = new BigDecimal("10000.00").multiply(new BigDecimal("3.6")).multiply(BigDecimal.valueOf(days))
                .divide(BigDecimal.valueOf(36000), 2, RoundingMode.HALF_UP);
        assertEquals("600158100000000000000000000001", result.get(0).getNoteNo());
        assertEquals(interest.toPlainString(), result.get(0).getRecInt());
        assertEquals(new BigDecimal("10000.00").subtract(interest).toPlainString(), result.get(0).getDiscountAmount());
        // The second note is due 30 days after the first, so its interest days are days + 30, i.e.
        // "120".
        assertEquals(String.valueOf(days + 30), result.get(1).getIntDays());

        // a note already due: the bank refuses the trial and no detail comes back
        assertTrue(trial(note("600158100000000000000000000003", "500.00", LocalDate.now().minusDays(1), "3.0")).isEmpty());
    }
}
