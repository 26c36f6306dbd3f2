/*
 * Reads each note's face through NoteDetailJobTest.detail with sub-type "info" and checks that
 * holder, status and endorsement list depend only on whether the note was endorsed. Two notes come
 * from heldByB; the first goes B to C by endorsement and C's sign-in, and the faces are read only
 * after that sign-in has been synced through queryReceive. The test then checks that an unknown
 * bill number throws and that queryNoteInfo fails its pre-check.
 */
package kd.ebg.note.banks.cmbc.dc;

import static kd.ebg.note.banks.cmbc.dc.CmbcDcHost.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.ebg.egf.common.exception.EBBaseException;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.note.business.noteinfo.QueryNoteInfoMethod;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.noteinfo.DetailResponseBody;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.jupiter.api.Test;

/**
 * A note's face and endorsements through NoteInfoImpl (queryNoteDetail, sub-type "info"); the queryNoteInfo method
 * itself finds no note-info class for this bank.
 */
class NoteInfoJobTest {

    @Test
    void faceStatusAndEndorsements() throws Exception {
        start();
        List<NotePayableInfo> notes = heldByB("I-HLD", "910.00", "920.00");
        NotePayableInfo endorsed = notes.get(0);
        receiveOn(B, "I-END", "note_endorse", null, null, C, List.of(endorsed));
        // C's sign-in is synced by the batch id of its first result, so the face reads below
        // already see the endorsement done.
        queryReceive(C, receiveOn(C, "I-SC", "note_signin", "10", null, null, List.of(endorsed)).get(0).getBatchSeqId());

        for (NotePayableInfo note : notes) {
            // No tranType and isNewECDS "0", with one bill number, so exactly one detail is
            // expected for each note.
            List<Detail> info = NoteDetailJobTest.detail(B, "info", null, "0", note.getBillNo());
            assertEquals(1, info.size());
            Detail face = info.get(0);
            assertEquals(note.getBillNo(), face.getNoteNo());
            // toPlainString keeps the scale, so 910.00 compares as "910.00" with no exponent form.
            assertEquals(note.getAmount().toPlainString(), face.getAmount());
            assertEquals(A, face.getDrawerAccNo());
            assertEquals(note.getContractNo(), face.getContractNo());
            if (note == endorsed) {
                // Both notes report CS03 and TF0301, so only the holder and the endorsement list
                // tell the endorsed note apart.
                assertEquals(List.of(C, "CS03", "TF0301"), List.of(face.getHolderAccNo(), face.getNoteStatus(), face.getCirStatus()));
                assertEquals(1, face.getNoteSidesInfo().size());
                assertEquals(NAMES.get(B), face.getNoteSidesInfo().get(0).getInitiatorName());
                assertEquals(NAMES.get(C), face.getNoteSidesInfo().get(0).getOpponentName());
            } else {
                assertEquals(List.of(B, "CS03", "TF0301"), List.of(face.getHolderAccNo(), face.getNoteStatus(), face.getCirStatus()));
                assertTrue(face.getNoteSidesInfo().isEmpty());
            }
        }
        // The loop reads the notes in order, so the last recorded B2eNbsDraftDetail request
        // carries the second note's bill number.
        assertEquals(notes.get(1).getBillNo(), last("B2eNbsDraftDetail").getChildText("billNo"));

        // a mistake: a bill number the bank does not know has no face to read
        assertThrows(EBBaseException.class, () -> NoteDetailJobTest.detail(B, "info", null, "0", "530999999999999999999999999999"));

        // the queryNoteInfo method: this bank registers no note-info class
        NoteInfoRequest request = new NoteInfoRequest();
        // The method and the sub-type are both "queryNoteInfo", and the body is an empty
        // DetailResponseBody.
        request.setHeader(header("queryNoteInfo", "queryNoteInfo", B));
        request.setBody(new DetailResponseBody());
        // The whole message is compared, not just its end.
        assertEquals("s:CMBC_DC 银行不支持该业务接口INoteInfo", assertThrows(EBPreCheckException.class,
                () -> new QueryNoteInfoMethod().executeClientRequest(request, context(B, request.getHeader()))).getMessage());
    }
}
