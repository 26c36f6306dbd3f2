package kd.ebg.note.banks.cmbc.dc;

import static kd.ebg.note.banks.cmbc.dc.CmbcDcHost.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.business.noteDetail.NoteDetailMethod;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequestBody;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.jupiter.api.Test;

/**
 * queryNoteDetail: with isNewECDS "0" NoteDetailAdapterImpl's reply (news NoteDetailImpl) and hold (NoteHoldImpl)
 * classes; with "1" the adapter does not match and the method picks the classic NoteDetailImpl, with its endorsement info.
 */
class NoteDetailJobTest {

    /**
     * Always draft type AC02 and page 1 only.
     */
    static List<Detail> detail(String acc, String subBizType, String tranType, String isNewECDS, String noteNo) throws Exception {
        NoteDetailRequestBody body = new NoteDetailRequestBody();
        body.setTranType(tranType);
        body.setDraftType("AC02");
        body.setIsNewECDS(isNewECDS);
        body.setNoteNo(noteNo);
        body.setPageNum(1);
        NoteDetailRequest request = new NoteDetailRequest();
        request.setHeader(header("queryNoteDetail", subBizType, acc));
        request.setBody(body);
        return new NoteDetailMethod().executeClientRequest(request, context(acc, request.getHeader())).getBody().getDetails();
    }

    @Test
    void repliesHoldingsAndEndorsements() throws Exception {
        start();
        // two notes waiting for A's acceptance signature: A's classic reply list (02)
        List<NotePayableInfo> waiting = issued("D-REG", "610.00", "620.00");
        payOn("D-ACPT", "remit_accept", null, null, waiting);
        // "1" takes the classic line.
        List<Detail> replies = detail(A, "reply", "02", "1", null);
        Detail second = replies.stream().filter(d -> d.getNoteNo().equals(waiting.get(1).getBillNo())).findFirst().get();
        assertTrue(replies.stream().anyMatch(d -> d.getNoteNo().equals(waiting.get(0).getBillNo())));
        assertEquals("620.00", second.getAmount());
        assertEquals("020001", second.getNoteStatus());
        assertEquals(waiting.get(1).getContractNo(), second.getBankRefKey());
        assertEquals(B, second.getPayeeAccNo());
        // A freshly issued note has no endorsement entries.
        assertTrue(second.getNoteSidesInfo().isEmpty());

        // a note B endorsed to C, and C endorses back to B: B's reply list (10) shows it with its endorsement
        List<NotePayableInfo> toB = heldByB("D-HLD", "630.00", "640.00");
        NotePayableInfo note = toB.get(0), other = toB.get(1);
        receiveOn(B, "D-END", "note_endorse", null, null, C, List.of(note));
        // C's sign-in is synced before C endorses the note back to B.
        queryReceive(C, receiveOn(C, "D-SC", "note_signin", "10", null, null, List.of(note)).get(0).getBatchSeqId());
        receiveOn(C, "D-END2", "note_endorse", null, null, B, List.of(note));
        Detail endorsed = detail(B, "reply", "10", "1", null).stream().filter(d -> d.getNoteNo().equals(note.getBillNo())).findFirst().get();
        assertEquals("100001", endorsed.getNoteStatus());
        assertEquals(1, endorsed.getNoteSidesInfo().size());
        assertEquals(NAMES.get(B), endorsed.getNoteSidesInfo().get(0).getInitiatorName());
        assertEquals(NAMES.get(C), endorsed.getNoteSidesInfo().get(0).getOpponentName());
        assertEquals("10", endorsed.getNoteSidesInfo().get(0).getBusinessCode());

        // the other note goes B to A and back: the new-generation reply list (10) gives each note its own range start
        // and its own endorsement, whether or not the request names a note
        receiveOn(B, "D-ENDA", "note_endorse", null, null, A, List.of(other));
        queryReceive(A, receiveOn(A, "D-SA2", "note_signin", "10", null, null, List.of(other)).get(0).getBatchSeqId());
        receiveOn(A, "D-ENDA2", "note_endorse", null, null, B, List.of(other));
        // Checked once with no note number and once naming the first note. Either way, both notes
        // must appear.
        for (String noteNo : Arrays.asList(null, note.getBillNo())) {
            List<Detail> toSign = detail(B, "reply", "10", "0", noteNo);
            for (NotePayableInfo n : toB) {
                Detail d = toSign.stream().filter(x -> x.getNoteNo().equals(n.getBillNo())).findFirst().get();
                // The first note's opponent is C and the other's is A. Both lists start at "1".
                assertEquals(List.of("1", NAMES.get(n == note ? C : A)),
                        Arrays.asList(d.getStartNo(), d.getNoteSidesInfo().get(0).getOpponentName()));
            }
        }

        // the same waiting notes through the codeless adapter's reply class, and C's holdings through the hold scheme
        List<Detail> newReplies = detail(A, "reply", "02", "0", null);
        assertTrue(newReplies.stream().anyMatch(d -> d.getNoteNo().equals(waiting.get(0).getBillNo()) && "610.00".equals(d.getAmount())));
        assertEquals("01", last("B2eNbsQryStaySignUpDrafts").getChildText("queryType"));
        receiveOn(C, "D-CNL", "note_cancle", "10", null, null, List.of(note));
        List<Detail> held = detail(C, "hold", null, "0", null);
        assertTrue(held.stream().anyMatch(d -> d.getNoteNo().equals(note.getBillNo()) && "630.00".equals(d.getAmount())
                && "AC02".equals(d.getDraftType())), () -> held.stream().map(Detail::getNoteNo).collect(Collectors.toList()).toString());
        // The hold query must carry C's account, taken from accno by the scheme.
        assertEquals(C, last("B2eNbsDraftHoldingBillsQry").getChildText("custAccount"));

        // mistakes the code checks: a reply type neither line knows
        assertTrue(assertThrows(EBServiceException.class, () -> detail(B, "reply", "99", "0", null)).getMessage()
                .endsWith("暂不支持的回复类型。请联系银企平台。"));
        assertTrue(assertThrows(EBServiceException.class, () -> detail(B, "reply", "99", "1", null)).getMessage()
                .endsWith("暂不支持的回复类型。请联系银企平台。"));
    }
}
