package kd.ebg.note.banks.bocom.dc.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.banks.bocom.dc.service.news.util.NotestatusUtil;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableDetail;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableDetail;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * noteReceivable then queryNoteReceivable for each receivable operation, classic (isNewECDS 1) and new-generation
 * (0), on notes A issued to B: B signs, endorses to C (C signs one, B withdraws the other), C discounts, B presents
 * one for payment and pledges one.
 */
class NoteReceivableJobTest {

    @BeforeAll
    static void start() throws Exception {
        Bocom.start();
    }

    /** Sends the step as acc for the notes, checks what the submit stored, and gives back the query's answer. */
    private static List<NoteReceivableDetail> step(String acc, String step, String flag, List<QueryNotePayableDetail> on,
                                                   PaymentState submitted) throws Exception {
        return step(acc, Bocom.batch(step), step, flag, on, submitted);
    }

    private static List<NoteReceivableDetail> step(String acc, String batch, String step, String flag, List<QueryNotePayableDetail> on,
                                                   PaymentState submitted) throws Exception {
        List<NoteReceivableDetail> notes = new ArrayList<>();
        for (QueryNotePayableDetail note : on) {
            NoteReceivableDetail detail = Bocom.receivable(batch, notes.size() + 1, note.getBillNo(), flag);
            detail.setStartNo(note.getStartNo());
            detail.setEndNo(note.getEndNo());
            detail.setOperationCode("02");
            detail.setOtherInfo("SU00");
            detail.setOppAccNo("note_endorse".equals(step) ? Bocom.C : "3300000009");
            detail.setOppAccName("note_endorse".equals(step) ? "丙公司" : "贴现银行");
            detail.setOppBankName("某某银行北京分行");
            detail.setOppCnapsCode("102100000002");
            detail.setDisCountRate("1.85");
            detail.setDisCountAmount("990.00");
            detail.setSettleWay("SM00");
            notes.add(detail);
        }
        for (NoteReceivableInfo info : Bocom.receive(acc, batch, step, notes)) {
            assertEquals(submitted.getId(), info.getStatus(), step + " " + info.getBankMsg());
        }
        return Bocom.queryReceive(acc, batch);
    }

    private static void assertNotes(List<NoteReceivableDetail> notes, int count, String ebStatus, String noteStatus, String cirStatus) {
        assertEquals(count, notes.size());
        for (NoteReceivableDetail note : notes) {
            assertEquals(ebStatus, note.getEbStatus(), note.getBankMsg());
            assertEquals(noteStatus, note.getNoteStatus());
            assertEquals(cirStatus, note.getCirStatus());
        }
    }

    @Test
    void everyReceivableOperationIsSubmittedAndQueried() throws Exception {
        for (String flag : new String[]{"1", "0"}) {
            boolean news = "0".equals(flag);
            String flow = news ? "TF0301" : null;
            List<QueryNotePayableDetail> n = Bocom.waitingForB(flag, 4);
            List<NoteReceivableDetail> signed = step(Bocom.B, "note_signin", flag, n, PaymentState.SUBMITED);
            assertNotes(signed, 4, "BANK_SUCCESS", news ? "CS03" : "030006", flow);
            assertEquals("签收成功", signed.get(0).getBankMsg());

            // endorsed to C: waits for C to sign (classic: kept unknown, "等待对方签收")
            String endorse = Bocom.batch("note_endorse");
            List<NoteReceivableDetail> endorsed = step(Bocom.B, endorse, "note_endorse", flag, List.of(n.get(0), n.get(3)), PaymentState.SUBMITED);
            assertNotes(endorsed, 2, news ? "BANK_PROCESSING" : "BANK_UNKNOWN", news ? "CS03" : "100001", news ? "TF0302" : null);
            assertNotes(step(Bocom.C, "note_signin", flag, n.subList(0, 1), PaymentState.SUBMITED), 1, "BANK_SUCCESS", news ? "CS03" : "100006", flow);
            assertNotes(step(Bocom.C, "note_discount", flag, n.subList(0, 1), PaymentState.SUBMITED), 1, "BANK_SUCCESS", news ? "CS04" : "110006", flow);
            assertNotes(step(Bocom.B, "present_payment", flag, n.subList(1, 2), PaymentState.SUBMITED), 1, "BANK_SUCCESS", news ? "CS04" : "120006", flow);
            assertNotes(step(Bocom.B, "pledge_note", flag, n.subList(2, 3), PaymentState.SUBMITED), 1, "BANK_SUCCESS", news ? "CS03" : "200006", flow);
            // the endorsement C has not signed is withdrawn: B holds the note again
            assertNotes(step(Bocom.B, "note_cancle", flag, n.subList(3, 4), PaymentState.SUBMITED), 1, "BANK_SUCCESS", news ? "CS03" : "030006", flow);
            // and the endorsement synced again: the one C signed is done, the withdrawn one is not
            List<NoteReceivableDetail> resynced = Bocom.queryReceive(Bocom.B, endorse, "unittest");
            resynced.sort(java.util.Comparator.comparing(NoteReceivableDetail::getDetailSeqID));
            assertEquals(List.of("BANK_SUCCESS", "BANK_FAIL"), resynced.stream().map(NoteReceivableDetail::getEbStatus).toList());
            assertEquals("已撤回", resynced.get(1).getBankMsg());

            // signing a note already signed: the bank refuses with E042, which the code takes as failed
            List<NoteReceivableDetail> again = step(Bocom.B, "note_signin", flag, n.subList(1, 2), PaymentState.FAIL);
            assertNotes(again, 1, "BANK_FAIL", null, null);
            assertEquals("E042", again.get(0).getBankStatus());
        }
        assertEquals(Bocom.C, Bocom.front.received("420302").get(0).getChild("body").getChildText("EeAcctId"));
    }

    @Test
    void aRefusedNoteStatusQueryIsAnError() {
        // the bank refuses the single-bill query (420102) for a bill it does not know: an error, not a blank status
        Bocom.context(Bocom.B, "queryNoteReceivable");
        assertTrue(assertThrows(EBServiceException.class, () -> new NotestatusUtil().getStatus("5000", Bocom.B, "000000000001", "000000100000"))
                .getMessage().contains("票据不存在"));
        assertTrue(assertThrows(EBServiceException.class, () -> new kd.ebg.note.banks.bocom.dc.service.note.util.NotestatusUtil().getStatus("5000", Bocom.B))
                .getMessage().contains("票据不存在"));
    }
}
