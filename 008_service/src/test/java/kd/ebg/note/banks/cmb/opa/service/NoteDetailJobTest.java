/*
 * Drives queryNoteDetail end to end against CmbFront. It issues two notes from A to B and checks
 * what B sees waiting. It then walks the first note through sign and endorse steps between B and C
 * and checks the endorsement list read with tranType 10. Finally it checks that a login without a
 * customer number fails before any request leaves. All setup comes from Cmb, whose start runs once
 * before the tests.
 */
package kd.ebg.note.banks.cmb.opa.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableDetail;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableDetail;
import kd.ebg.note.common.entity.biz.status.PaymentState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** queryNoteDetail through NoteDetailImpl: the notes waiting for an account's answer, and (tranType 10) their endorsements. */
class NoteDetailJobTest {

    @BeforeAll
    static void start() throws Exception {
        Cmb.start();
    }

    /**
     * Keyed by note number; two details with the same number make toMap throw
     * IllegalStateException.
     */
    private static Map<String, Detail> byNoteNo(List<Detail> details) {
        return details.stream().collect(Collectors.toMap(Detail::getNoteNo, Function.identity()));
    }

    /** acc answers (signs) the business waiting for it on the note, or applies to endorse it to opp. */
    private static void receivable(String acc, String step, QueryNotePayableDetail note, String operationCode, String opp) throws Exception {
        // A fresh batch per step, so each step's infos are found by their own batch id.
        String batch = Cmb.batch(step);
        NoteReceivableDetail detail = Cmb.receivable(batch, 1, note, note.getAmount());
        detail.setOperationCode(operationCode);
        detail.setOtherInfo("SU00");
        // With an opposite account the step applies to endorse the note to it. Without one it
        // signs, which needs the bankRefKey of the waiting business, found by note number in a
        // detail query whose tranType is the operation code.
        if (opp != null) {
            detail.setOppAccNo(opp);
            detail.setOppAccName(Cmb.NAMES.get(opp));
            detail.setOppCnapsCode("308584000013");
        } else {
            detail.setBankRefKey(byNoteNo(Cmb.detail(acc, "AC01", operationCode)).get(note.getBillNo()).getBankRefKey());
        }
        // Each step must reach exactly SUBMITED, not a later state, for its single detail.
        assertEquals(PaymentState.SUBMITED.getId(), Cmb.receive(acc, batch, step, List.of(detail)).get(0).getStatus());
    }

    @Test
    void notesWaitingForAnAnswerWithTheirEndorsements() throws Exception {
        // two notes A issued to B wait for B's receipt
        List<QueryNotePayableDetail> issued = Cmb.issue(Cmb.A, Cmb.B, "700.00", "800.00");
        // tranType 03 lists the notes waiting for B's receipt.
        Map<String, Detail> waiting = byNoteNo(Cmb.detail(Cmb.B, "AC01", "03"));
        for (QueryNotePayableDetail note : issued) {
            Detail detail = waiting.get(note.getBillNo());
            // One joined string covers the amount, both parties, the status pair, the ECDS flag
            // and the end of the sub-range, so a failure shows all of them at once.
            assertEquals(note.getAmount() + " " + Cmb.A + " 甲公司 " + Cmb.B + " 乙公司 CS02/TF0302 0 " + note.getEndNo(),
                    detail.getAmount() + " " + detail.getDrawerAccNo() + " " + detail.getDrawerAccName() + " " + detail.getPayeeAccNo() + " "
                            + detail.getPayeeAccName() + " " + detail.getNoteStatus() + "/" + detail.getCirStatus() + " " + detail.getIsNewECDS()
                            + " " + detail.getEndNo());
            // The reference key has three parts separated by '|'.
            assertTrue(detail.getBankRefKey().matches("B\\d+\\|I\\d+\\|PIBC03"), detail.getBankRefKey());
            assertNull(detail.getNoteSidesInfo());
        }
        // Only AC01 notes were issued, so an AC02 query must come back empty.
        assertTrue(Cmb.detail(Cmb.B, "AC02", "03").isEmpty());

        // the first: B signs, endorses it to C, C signs and endorses it back to B; waiting for B, its back shows B -> C
        QueryNotePayableDetail note = issued.get(0);
        receivable(Cmb.B, "note_signin", note, "03", null);
        receivable(Cmb.B, "note_endorse", note, null, Cmb.C);
        receivable(Cmb.C, "note_signin", note, "10", null);
        receivable(Cmb.C, "note_endorse", note, null, Cmb.B);
        // tranType 10 is the query that also fills the endorsement list.
        Detail endorsed = byNoteNo(Cmb.detail(Cmb.B, "AC01", "10")).get(note.getBillNo());
        assertEquals("CS03/TF0302", endorsed.getNoteStatus() + "/" + endorsed.getCirStatus());
        assertEquals(1, endorsed.getNoteSidesInfo().size());
        NoteSidesInfo side = endorsed.getNoteSidesInfo().get(0);
        assertEquals("0 乙公司/" + Cmb.B + " -> 丙公司/" + Cmb.C, side.getResv1() + " " + side.getInitiatorName() + "/" + side.getInitiatorAcNo()
                + " -> " + side.getOpponentName() + "/" + side.getOpponentAcNo());
        // Sign dates come as eight digits.
        assertTrue(side.getSignDate().matches("\\d{8}"));
        // The bill information query reached the front with this note's number in the first entry
        // of its input list.
        assertTrue(Cmb.front.received("bilinfqry").stream().anyMatch(r -> note.getBillNo().equals(r.body()
                .getJSONArray("BillQueryEdcInpDto").getJSONObject(0).getString("bilNbr"))));

        // mistake: a login without its customer number is stopped before anything is sent
        int sent = Cmb.front.received().size();
        assertTrue(assertThrows(EBServiceException.class, () -> Cmb.detail(Cmb.Y, "AC01", "03")).getMessage().contains("企业客户号为空"));
        assertEquals(sent, Cmb.front.received().size());
    }
}
