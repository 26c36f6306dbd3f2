/*
 * Drives queryNoteDetail end to end through NoteDetailMethod after Bocom.start(), checking which
 * notes each account sees as waiting to sign and what one note's face reports. Both detail helpers
 * build a body with a fixed draft type, page 1 and an issue-date window around today; a passed
 * note narrows the query to its number and range. endorseToC moves a new-generation note on so
 * that C, not B, must sign it, and byNoteNo indexes results for lookup. The 421101 list checked
 * near the end depends on how many reply queries ran before it and in what order.
 */
package kd.ebg.note.banks.bocom.dc.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.business.noteDetail.NoteDetailMethod;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableDetail;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableDetail;
import kd.ebg.note.common.entity.biz.status.PaymentState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * queryNoteDetail through the detail pretreats: notes waiting for the account to sign (NoteDetailImpl classic,
 * CodelessNoteDetailImpl new-generation, each with the endorsements read by its EndorseInfoImpl) and one note's
 * face (new-generation EndorseInfoImpl as the "info" class).
 */
class NoteDetailJobTest {

    @BeforeAll
    static void start() throws Exception {
        Bocom.start();
    }

    private static List<Detail> detail(String acc, String sub, String tranType, String flag, QueryNotePayableDetail note)
            throws Exception {
        // Defaults to a one-day margin, so the window runs from yesterday to tomorrow.
        return detail(acc, sub, tranType, flag, note, 1);
    }

    private static List<Detail> detail(String acc, String sub, String tranType, String flag, QueryNotePayableDetail note,
            int days) throws Exception {
        NoteDetailRequestBody body = new NoteDetailRequestBody();
        body.setDraftType("AC01");
        body.setTranType(tranType);
        body.setIsNewECDS(flag);
        body.setPageNum(1);
        // A null note leaves number and range unset, which is how the reply queries list every
        // waiting note in the window.
        if (note != null) {
            body.setNoteNo(note.getBillNo());
            body.setStartNo(note.getStartNo());
            body.setEndNo(note.getEndNo());
        }
        // With days = 1 the window is today-1 to today+1 in yyyyMMdd form; days = -1 makes the
        // start today+1 and the end today-1, the reversed window the last block uses to provoke a
        // refusal.
        body.setStartIssueDate(LocalDate.now().minusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE));
        body.setEndIssueDate(LocalDate.now().plusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE));
        NoteDetailRequest request = new NoteDetailRequest();
        request.setHeader(Bocom.header(acc, "queryNoteDetail", sub));
        request.setBody(body);
        // Only the details list is returned; a bank refusal comes out of executeClientRequest as
        // an EBServiceException, which the assertThrows calls below rely on.
        return new NoteDetailMethod().executeClientRequest(request, Bocom.context(acc, sub)).getBody().getDetails();
    }

    private static Map<String, Detail> byNoteNo(List<Detail> details) {
        // Collectors.toMap throws IllegalStateException on a repeated note number, so each note
        // must appear once in the list.
        return details.stream().collect(Collectors.toMap(Detail::getNoteNo, Function.identity()));
    }

    /** B signs the note and endorses it to C, who has not signed yet. */
    private static void endorseToC(QueryNotePayableDetail note) throws Exception {
        // Signin runs before endorse, each under its own batch, and both requests carry the same
        // endorsement fields.
        for (String step : new String[]{"note_signin", "note_endorse"}) {
            String batch = Bocom.batch(step);
            NoteReceivableDetail detail = Bocom.receivable(batch, 1, note.getBillNo(), "0");
            detail.setStartNo(note.getStartNo());
            detail.setEndNo(note.getEndNo());
            detail.setOperationCode("02");
            detail.setOtherInfo("SU00");
            detail.setOppAccNo(Bocom.C);
            detail.setOppAccName("丙公司");
            // Only the submit status is checked here; the outcome is read later through the detail
            // query.
            assertEquals(PaymentState.SUBMITED.getId(), Bocom.receive(Bocom.B, batch, step, List.of(detail)).get(0).getStatus());
        }
    }

    @Test
    void notesWaitingToBeSignedAndOneNotesFace() throws Exception {
        // classic: the notes presented to B for receipt (old status 030001)
        List<QueryNotePayableDetail> classic = Bocom.waitingForB("1", 2);
        List<Detail> waiting = detail(Bocom.B, "reply", "03", "1", null);
        // allMatch is true on an empty list, so the lookups below are what prove the notes came
        // back; a missing note gives null and fails on getAmount.
        assertTrue(waiting.stream().allMatch(d -> "030001".equals(d.getNoteStatus())));
        Map<String, Detail> found = byNoteNo(waiting);
        for (QueryNotePayableDetail note : classic) {
            Detail detail = found.get(note.getBillNo());
            assertEquals("1000.00", detail.getAmount());
            assertEquals(Bocom.A, detail.getDrawerAccNo());
            assertEquals("乙公司", detail.getPayeeAccName());
            assertEquals(0, detail.getNoteSidesInfo().size());
        }

        // new generation: one note endorsed by B to C waits for C (CS03/TF0302), its endorsement on the back
        List<QueryNotePayableDetail> news = Bocom.waitingForB("0", 2);
        // Only the first note is endorsed, which leaves news.get(1) waiting for B for the face
        // query.
        endorseToC(news.get(0));
        Detail endorsed = byNoteNo(detail(Bocom.C, "reply", "20", "0", null)).get(news.get(0).getBillNo());
        assertEquals("CS03", endorsed.getNoteStatus());
        assertEquals("TF0302", endorsed.getCirStatus());
        assertEquals(1, endorsed.getNoteSidesInfo().size());
        NoteSidesInfo side = endorsed.getNoteSidesInfo().get(0);
        // Joining the endorsement fields into one string shows every mismatched field in a single
        // failure.
        assertEquals("乙公司/" + Bocom.B + " -> 丙公司/" + Bocom.C + " EM00",
                side.getInitiatorName() + "/" + side.getInitiatorAcNo() + " -> " + side.getOpponentName() + "/" + side.getOpponentAcNo() + " " + side.getTransferFlag());

        // the other one's face, still waiting for B
        List<Detail> face = detail(Bocom.B, "info", null, "0", news.get(1));
        assertEquals(1, face.size());
        assertEquals("CS02 TF0302 1000.00 " + Bocom.A + " " + news.get(1).getEndNo(), face.get(0).getNoteStatus() + " " + face.get(0).getCirStatus()
                + " " + face.get(0).getAmount() + " " + face.get(0).getHolderAccNo() + " " + face.get(0).getEndNo());

        // a note number the bank does not know, and a held-notes query the classic pretreat has no class for
        QueryNotePayableDetail unknown = new QueryNotePayableDetail();
        // A number not issued in this run; the assertion only looks for the bank's not-found text
        // in the exception message.
        unknown.setBillNo("599999999999999999999999999999");
        assertTrue(assertThrows(EBServiceException.class, () -> detail(Bocom.B, "info", null, "0", unknown)).getMessage().contains("票据不存在"));
        // Classic hold has no registered class, so the call fails with this exact message.
        assertEquals("未找到hold业务的实现类型。", assertThrows(EBServiceException.class, () -> detail(Bocom.B, "hold", null, "1", null)).getMessage());
        // Exactly two 421101 requests were recorded, in order: the classic reply query as B and
        // the new-generation one as C; neither the unknown-note query nor the hold query added
        // one.
        assertEquals(List.of("9 030001", "9 CS03"), Bocom.front.received("421101").stream()
                .map(r -> r.getChild("body").getChildText("Role") + " " + r.getChild("body").getChildText("QrySts")).collect(Collectors.toList()));

        // a list the bank refuses (issue dates the wrong way round) is an error, not an empty list
        for (String flag : new String[]{"1", "0"}) {
            // days = -1 reverses the window; both flags must raise the bank's date error rather
            // than return an empty list.
            assertTrue(assertThrows(EBServiceException.class, () -> detail(Bocom.B, "reply", "03", flag, null, -1)).getMessage().contains("起始日期晚于截止日期"));
        }
    }
}
