package kd.ebg.note.banks.icbc.opa;

import static kd.ebg.note.banks.icbc.opa.Icbc.A;
import static kd.ebg.note.banks.icbc.opa.Icbc.B;
import static kd.ebg.note.banks.icbc.opa.Icbc.C;
import static kd.ebg.note.banks.icbc.opa.Icbc.batch;
import static kd.ebg.note.banks.icbc.opa.Icbc.front;
import static kd.ebg.note.banks.icbc.opa.Icbc.pay;
import static kd.ebg.note.banks.icbc.opa.Icbc.payable;
import static kd.ebg.note.banks.icbc.opa.Icbc.queryReceive;
import static kd.ebg.note.banks.icbc.opa.Icbc.receivable;
import static kd.ebg.note.banks.icbc.opa.Icbc.receive;
import static kd.ebg.note.banks.icbc.opa.NotePayableJobTest.field;
import static kd.ebg.note.banks.icbc.opa.NotePayableJobTest.last;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.ebg.note.common.entity.biz.notepayable.NotePayableDetail;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableDetail;

import org.junit.jupiter.api.Test;

/**
 * noteReceivable then queryNoteReceivable for each receivable operation of ICBC_OPA: B signs three notes A issued
 * (a fourth line names the wrong business type), endorses them to C, withdraws one endorsement, C signs the others
 * and discounts them, B presents the one it kept for payment.
 */
class NoteReceivableJobTest {

    @Test
    void eachReceivableOperationIsSentThenSynced() throws Exception {
        Icbc.start();
        // A issues three transferable notes to B, accepted and presented for receipt at once
        String iss = batch("ISS");
        List<NotePayableDetail> notes = new ArrayList<>();
        for (String amount : new String[]{"800.00", "900.00", "700.00"}) {
            NotePayableDetail note = payable(iss, notes.size() + 1, amount, B, null, null, null);
            note.setAutoAccept("1");
            note.setAutoReceive("1");
            note.setTransferFlag("EM00");
            notes.add(note);
        }
        pay(A, iss, "remit_register", notes);
        List<String> drawn = front.notesDrawnBy(A);
        String n1 = drawn.get(drawn.size() - 3);
        String n2 = drawn.get(drawn.size() - 2);
        String n3 = drawn.get(drawn.size() - 1);

        // sign (SIGCMTBILL, synced by QBILLINS); the third line signs as if it were an endorsement
        String sign = batch("SIGN");
        receive(B, sign, "note_signin", List.of(note(sign, 1, n1, "800.00", A, "03"), note(sign, 2, n2, "900.00", A, "03"),
                note(sign, 3, n1, "800.00", A, "10"), note(sign, 4, n3, "700.00", A, "03")));
        List<NoteReceivableDetail> signed = sorted(queryReceive(B, sign));
        assertEquals(List.of("BANK_SUCCESS", "BANK_SUCCESS", "BANK_FAIL", "BANK_SUCCESS"), field(signed, NoteReceivableDetail::getEbStatus));
        assertEquals("票据不在待签收状态：" + n1, signed.get(2).getBankMsg());
        assertTrue(front.received("SIGCMTBILL").stream().map(sent -> sent.getJSONArray("rd").getJSONObject(0))
                .anyMatch(rd -> n1.equals(rd.getString("pack_no")) && "NES_ED_02".equals(rd.getString("busi_type"))));

        // endorse the three to C (ENDTBILAPP, synced by QBILLINS and QBASICBILL)
        String end = batch("END");
        receive(B, end, "note_endorse", List.of(note(end, 1, n1, "800.00", C, null), note(end, 2, n2, "900.00", C, null),
                note(end, 3, n3, "700.00", C, null)));
        assertTrue(front.received("ENDTBILAPP").stream().map(sent -> sent.getJSONArray("rd").getJSONObject(0))
                .anyMatch(rd -> n2.equals(rd.getString("pack_no")) && C.equals(rd.getString("endrsee_acct_id")) && rd.getLongValue("trans_amount") == 90000L));
        List<NoteReceivableDetail> endorsed = sorted(queryReceive(B, end));
        assertEquals(List.of("BANK_SUCCESS", "BANK_SUCCESS", "BANK_SUCCESS"), field(endorsed, NoteReceivableDetail::getEbStatus));
        assertEquals(List.of("CS03", "CS03", "CS03"), field(endorsed, NoteReceivableDetail::getNoteStatus));
        assertEquals(List.of("TF0302", "TF0302", "TF0302"), field(endorsed, NoteReceivableDetail::getCirStatus));

        // B withdraws the endorsement of the second (REVOBILL names the serial the endorsement was answered with)
        String can = batch("CAN");
        NoteReceivableDetail cancel = note(can, 1, n2, "900.00", C, null);
        cancel.setBankRefKey(endorsed.get(1).getBankRefKey());
        receive(B, can, "note_cancle", List.of(cancel));
        assertEquals(endorsed.get(1).getBankRefKey(), last("REVOBILL").getString("apply_f_seqno"));
        List<NoteReceivableDetail> withdrawn = queryReceive(B, can);
        assertEquals("BANK_SUCCESS", withdrawn.get(0).getEbStatus());
        assertEquals("TF0101", withdrawn.get(0).getCirStatus());

        // C signs the first and third and discounts them at this bank (DSCTBILAPP, the holder's account is C's own);
        // B presents the second for payment (PSAPPLY)
        String signC = batch("SIGNC");
        receive(C, signC, "note_signin", List.of(note(signC, 1, n1, "800.00", B, "10"), note(signC, 2, n3, "700.00", B, "10")));
        assertEquals(List.of("BANK_SUCCESS", "BANK_SUCCESS"), field(queryReceive(C, signC), NoteReceivableDetail::getEbStatus));
        String dis = batch("DIS");
        List<NoteReceivableDetail> discounts = List.of(note(dis, 1, n1, "800.00", C, null), note(dis, 2, n3, "700.00", C, null));
        discounts.forEach(d -> d.setAcceptorAccNo("0200001009000000099"));
        receive(C, dis, "note_discount", discounts);
        assertEquals("1", last("DSCTBILAPP").getString("if_dscnt_icbc"));
        assertEquals(C, last("DSCTBILAPP").getString("dscnt_bk_acc"));
        assertEquals(List.of(C, C), front.received("DSCTBILAPP").stream().skip(front.received("DSCTBILAPP").size() - 2)
                .map(sent -> sent.getString("holder_acct_id")).toList());
        List<NoteReceivableDetail> discounted = sorted(queryReceive(C, dis));
        assertEquals(List.of("BANK_SUCCESS", "BANK_SUCCESS"), field(discounted, NoteReceivableDetail::getEbStatus));
        assertEquals(List.of("CS04", "CS04"), field(discounted, NoteReceivableDetail::getNoteStatus));
        String pay = batch("PAY");
        receive(B, pay, "present_payment", List.of(note(pay, 1, n2, "900.00", A, null)));
        List<NoteReceivableDetail> paid = queryReceive(B, pay);
        assertEquals("BANK_SUCCESS", paid.get(0).getEbStatus());
        assertEquals("CS05", paid.get(0).getNoteStatus());
    }

    /** A transferable note of the given amount (range 1 to the amount in cents), with the counterparty. */
    static NoteReceivableDetail note(String batch, int i, String billNo, String amount, String opp, String operationCode) {
        NoteReceivableDetail detail = receivable(batch, i, billNo, amount, "000000000001", String.format("%012d", Long.parseLong(amount.replace(".", ""))));
        detail.setOppAccNo(opp);
        detail.setOppAccName("丙公司");
        detail.setOppBankName("中国工商银行北京分行");
        detail.setOppCnapsCode("102100099996");
        detail.setOperationCode(operationCode);
        detail.setTransferFlag("EM01");
        detail.setAutoAccept("0");
        return detail;
    }

    static List<NoteReceivableDetail> sorted(List<NoteReceivableDetail> details) {
        List<NoteReceivableDetail> result = new ArrayList<>(details);
        result.sort(Comparator.comparing(NoteReceivableDetail::getDetailSeqID));
        return result;
    }
}
