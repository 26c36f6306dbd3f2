/*
 * Exercises the note detail query against PabFront. Two notes are issued to the test account, then
 * the detail method is called with different transaction types. The returned details are keyed by
 * note number and checked for amount, drawer, due date, a bank reference joined from four
 * front-end ids, and, for type "10", the endorsement history. The test also counts the history
 * requests the front received and checks that an unhandled type is refused.
 */
package kd.ebg.note.banks.pab.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.business.noteDetail.NoteDetailMethod;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;
import kd.ebg.note.stubs.front.pab.PabFront;

import org.junit.jupiter.api.Test;

/** queryNoteDetail through NoteDetailImpl (P70103, paged) and, for endorsement queries, EndorseImpl's history. */
class NoteDetailJobTest {

    /**
     * Builds a first-page AC01 request with the "queryNoteDetail"/"info" header and context. The
     * result is keyed by note number, and Collectors.toMap throws IllegalStateException if two
     * details share a number.
     */
    private static Map<String, Detail> detail(String tranType, String noteNo) throws Exception {
        NoteDetailRequestBody body = new NoteDetailRequestBody();
        body.setDraftType("AC01");
        body.setTranType(tranType);
        body.setNoteNo(noteNo);
        body.setPageNum(1);
        NoteDetailRequest request = new NoteDetailRequest();
        request.setHeader(PabDcTestHost.header("queryNoteDetail", "info"));
        request.setBody(body);
        return new NoteDetailMethod().executeClientRequest(request, PabDcTestHost.context("queryNoteDetail", "info"))
                .getBody().getDetails().stream().collect(Collectors.toMap(Detail::getNoteNo, Function.identity()));
    }

    @Test
    void notesOfTheAccountWithTheirEndorsementHistory() throws Exception {
        PabFront front = PabDcTestHost.start();
        JSONObject first = front.issueTo("6222000011110007", "出票甲公司", PabDcTestHost.ACC, "本公司", "1200.00", "20270401");
        JSONObject second = front.issueTo("6222000011110008", "出票乙公司", PabDcTestHost.ACC, "本公司", "800.00", "20270501");

        // The query passes the first note's number, yet both notes are looked up in the result.
        Map<String, Detail> details = detail("10", first.getString("billNo"));
        Detail one = details.get(first.getString("billNo"));
        Detail two = details.get(second.getString("billNo"));
        assertEquals("1200.00", one.getAmount());
        assertEquals("出票乙公司", two.getDrawerAccName());
        assertEquals("20270501", two.getDueDate());
        // The bank reference is billId_transId_hldrId_msgId joined by "_"; this order differs from
        // the billId_hldrId_transId_msgId order that the payable cancel step names.
        assertEquals(String.join("_", first.getString("billId"), first.getString("transId"), first.getString("hldrId"),
                first.getString("msgId")), one.getBankRefKey());
        // the history is asked once per listed note, with that note's number
        NoteSidesInfo side = one.getNoteSidesInfo().get(0);
        // Both notes' first history entry names their drawer as initiator, and the first note's
        // entry names the account's holder as opponent.
        assertEquals("1", side.getResv1());
        assertEquals("出票甲公司", side.getInitiatorName());
        assertEquals("本公司", side.getOpponentName());
        assertEquals("出票乙公司", two.getNoteSidesInfo().get(0).getInitiatorName());
        // PICE07 requests are counted over the front's whole log and must be twice the number of
        // listed notes; with the two notes here that is 4.
        assertEquals(2 * details.size(), front.received().stream().filter(r -> r.tradeCode().equals("PICE07")).count());

        // Type "03" gives details with no history list at all (null, not empty), and the last
        // request sent carries transNo NES.003.20.00P.
        assertTrue(detail("03", null).get(first.getString("billNo")).getNoteSidesInfo() == null);
        assertEquals("NES.003.20.00P", front.received().get(front.received().size() - 1).body().getJSONObject("requestDto").getString("transNo"));

        // Type "99" is not handled, so the method throws EBServiceException with the expected
        // message instead of returning details.
        EBServiceException unknownType = assertThrows(EBServiceException.class, () -> detail("99", null));
        assertEquals("无法处理的回复类型。请联系管理员。", unknownType.getMessage());
    }
}
