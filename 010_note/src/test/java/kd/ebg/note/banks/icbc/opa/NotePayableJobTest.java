/*
 * Runs each payable operation for the ICBC OPA plug-in through Icbc's helpers and checks both what
 * was sent and what the query brings back. Each step builds its lines with payable(), sends them
 * with pay() under a new batch id, and syncs them with queryPay() on the same batch. The steps
 * depend on one another: the notes issued first are accepted, prompted, withdrawn and revoked in
 * turn, carrying the start and end numbers from the first query. front records every request by
 * interface name, and last() reads the newest one to check the packed fields.
 */
package kd.ebg.note.banks.icbc.opa;

import static kd.ebg.note.banks.icbc.opa.Icbc.A;
import static kd.ebg.note.banks.icbc.opa.Icbc.B;
import static kd.ebg.note.banks.icbc.opa.Icbc.batch;
import static kd.ebg.note.banks.icbc.opa.Icbc.front;
import static kd.ebg.note.banks.icbc.opa.Icbc.pay;
import static kd.ebg.note.banks.icbc.opa.Icbc.payable;
import static kd.ebg.note.banks.icbc.opa.Icbc.queryPay;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.note.common.entity.biz.notepayable.NotePayableDetail;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableDetail;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.jupiter.api.Test;

/**
 * notePayable then queryNotePayable for each payable operation of ICBC_OPA: issue two notes, accept them,
 * prompt the payee to receive them (one with a wrong amount), withdraw the prompt, revoke both.
 */
class NotePayableJobTest {

    @Test
    void eachPayableOperationIsSentThenSynced() throws Exception {
        Icbc.start();
        // issue (BIAPPLY): one application for both notes; the query (QBILLINS) gives their ranges in cents
        String reg = batch("REG");
        List<NotePayableInfo> sent = pay(A, reg, "remit_register", List.of(payable(reg, 1, "1000.00", B, null, null, null),
                payable(reg, 2, "2500.50", B, null, null, null)));
        assertEquals(List.of(PaymentState.SUBMITED.getId(), PaymentState.SUBMITED.getId()), field(sent, NotePayableInfo::getStatus));
        // Both lines come back with one obssid, which matches the issue being sent as a single
        // application.
        assertEquals(sent.get(0).getObssid(), sent.get(1).getObssid());
        JSONObject issue = last("BIAPPLY");
        assertEquals(A, issue.getString("drawer_acct_no"));
        assertEquals("1", issue.getString("accept_type"));
        // Amounts are sent in cents: "1000.00" becomes 100000 and "2500.50" becomes 250050.
        assertEquals(List.of(100000L, 250050L), issue.getJSONArray("rd").stream().map(rd -> ((JSONObject) rd).getLong("bill_amount")).collect(Collectors.toList()));
        List<QueryNotePayableDetail> issued = queryPay(A, reg);
        // Sorts the returned list in place, so it must be mutable; the later steps use sorted(),
        // which copies the list instead.
        issued.sort(Comparator.comparing(QueryNotePayableDetail::getDetailSeqID));
        assertEquals(List.of("BANK_SUCCESS", "BANK_SUCCESS"), field(issued, QueryNotePayableDetail::getEbStatus));
        assertEquals(List.of("1000.00", "2500.50"), field(issued, QueryNotePayableDetail::getAmount));
        // The end number is the amount in cents padded to twelve digits, so 250050 becomes
        // "000000250050".
        assertEquals(List.of("000000100000", "000000250050"), field(issued, QueryNotePayableDetail::getEndNo));
        List<String> drawn = front.notesDrawnBy(A);
        // Takes the last two notes drawn by A as this batch's notes, in line order, so nothing
        // else may draw for A between the issue and this read.
        String n1 = drawn.get(drawn.size() - 2);
        String n2 = drawn.get(drawn.size() - 1);
        String start = issued.get(0).getStartNo();

        // accept (ACEPTBILL, synced by QACPTBIL): this bank accepts at once
        String acc = batch("ACC");
        pay(A, acc, "remit_accept", List.of(payable(acc, 1, "1000.00", B, n1, start, "000000100000"), payable(acc, 2, "2500.50", B, n2, start, "000000250050")));
        List<QueryNotePayableDetail> accepted = sorted(queryPay(A, acc));
        assertEquals(List.of("BANK_SUCCESS", "BANK_SUCCESS"), field(accepted, QueryNotePayableDetail::getEbStatus));
        assertEquals(List.of("CS02", "CS02"), field(accepted, QueryNotePayableDetail::getNoteStatus));
        assertEquals(List.of("TF0101", "TF0101"), field(accepted, QueryNotePayableDetail::getCirStatus));

        // prompt receipt (COLBIAPPLY); the second line names a wrong amount and is refused
        String rcv = batch("RCV");
        // The second line sends "2500.00" for a note issued at "2500.50", so only that line fails,
        // and its bank message names n2.
        pay(A, rcv, "remit_receive", List.of(payable(rcv, 1, "1000.00", B, n1, start, "000000100000"), payable(rcv, 2, "2500.00", B, n2, start, "000000250050")));
        List<QueryNotePayableDetail> prompted = sorted(queryPay(A, rcv));
        assertEquals(List.of("BANK_SUCCESS", "BANK_FAIL"), field(prompted, QueryNotePayableDetail::getEbStatus));
        assertEquals("TF0302", prompted.get(0).getCirStatus());
        assertEquals("包金额与票据不符：" + n2, prompted.get(1).getBankMsg());

        // withdraw the prompt (REVOBILL names the serial it was answered with)
        String can = batch("CAN");
        var cancel = payable(can, 1, "1000.00", B, n1, start, "000000100000");
        cancel.setFlowSerialNo(prompted.get(0).getFlowSerialNo());
        pay(A, can, "remit_cancle", List.of(cancel));
        assertEquals(prompted.get(0).getFlowSerialNo(), last("REVOBILL").getString("apply_f_seqno"));
        List<QueryNotePayableDetail> withdrawn = queryPay(A, can);
        assertEquals("BANK_SUCCESS", withdrawn.get(0).getEbStatus());
        assertEquals("TF0101", withdrawn.get(0).getCirStatus());

        // revoke both (ADSTBILL, one note a call)
        String rev = batch("REV");
        pay(A, rev, "remit_revocation", List.of(payable(rev, 1, "1000.00", B, n1, start, "000000100000"), payable(rev, 2, "2500.50", B, n2, start, "000000250050")));
        List<QueryNotePayableDetail> revoked = sorted(queryPay(A, rev));
        assertEquals(List.of("BANK_SUCCESS", "BANK_SUCCESS"), field(revoked, QueryNotePayableDetail::getEbStatus));
        assertEquals(List.of("CS06", "CS06"), field(revoked, QueryNotePayableDetail::getNoteStatus));
    }

    @Test
    void aNonTransferableNoteIsIssuedNotNegotiable() throws Exception {
        Icbc.start();
        String reg = batch("NEG");
        NotePayableDetail barred = payable(reg, 2, "300.00", B, null, null, null);
        // Only the second line is marked EM01; the assertion below expects it packed as
        // not_negotiable_flag "1" and the unmarked first line as "0", in line order.
        barred.setTransferFlag("EM01");
        pay(A, reg, "remit_register", List.of(payable(reg, 1, "200.00", B, null, null, null), barred));
        assertEquals(List.of("0", "1"), last("BIAPPLY").getJSONArray("rd").stream()
                .map(rd -> ((JSONObject) rd).getString("not_negotiable_flag")).collect(Collectors.toList()));
    }

    /**
     * Returns the newest request front recorded for the interface; if none was received, get(-1)
     * throws.
     */
    static JSONObject last(String api) {
        List<JSONObject> received = front.received(api);
        return received.get(received.size() - 1);
    }

    /**
     * Copies before sorting so the caller's list stays untouched, and orders by detail sequence id
     * so assertions read in line order whatever order the query returned.
     */
    static List<QueryNotePayableDetail> sorted(List<QueryNotePayableDetail> details) {
        List<QueryNotePayableDetail> result = new ArrayList<>(details);
        result.sort(Comparator.comparing(QueryNotePayableDetail::getDetailSeqID));
        return result;
    }

    /**
     * Applies the getter to each item and keeps the input order, so lists of expected values
     * compare position by position.
     */
    static <T, R> List<R> field(List<T> items, Function<T, R> getter) {
        return items.stream().map(getter).collect(Collectors.toList());
    }
}
