/*
 * Drives each receivable operation of BOC_NET through BocTestSupport, once with isNewECDS "1" and
 * once with "0". setUp registers two customers and two logins: a drawer and a holder.
 * issueAndPresent has the drawer issue two notes to the holder's account and present them for
 * receipt. The holder reads its notes waiting for a reply with detail, signs them, then runs each
 * later operation through runAs: send, check SUBMITED, sync, check SUCCESS and the note status.
 * Each operation needs the state left by the one before it, so the steps run in a fixed order on
 * the same two bill numbers.
 */
package kd.ebg.note.banks.boc.net;

import static kd.ebg.note.banks.boc.net.BocTestSupport.pay;
import static kd.ebg.note.banks.boc.net.BocTestSupport.payable;
import static kd.ebg.note.banks.boc.net.BocTestSupport.queryPay;
import static kd.ebg.note.banks.boc.net.BocTestSupport.queryReceive;
import static kd.ebg.note.banks.boc.net.BocTestSupport.receivable;
import static kd.ebg.note.banks.boc.net.BocTestSupport.receive;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableDetail;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.stubs.front.boc.BocFront;

import org.junit.jupiter.api.Test;

/**
 * noteReceivable then queryNoteReceivable for each receivable operation BOC_NET registers, classic (isNewECDS 1) and
 * new generation (isNewECDS 0): a drawer on one login issues notes to an account on another login and presents them
 * for receipt; that account signs them, then endorses, discounts, presents for payment, pledges and withdraws.
 */
class NoteReceivableJobTest {

    /**
     * Drawer and holder use separate logins. The new-generation test adds the suffix "0" to each
     * value, so the two tests never share a login or account.
     */
    private static final String DRAWER_LOGIN = "BOCN-R-DRAWER";
    private static final String DRAWER = "410000000201";
    private static final String LOGIN = "BOCN-R-LOGIN";
    private static final String ACC = "410000000202";

    @Test
    void classicReceivablesAreSentThenSynced() {
        BocFront front = setUp("1");
        // Bill numbers come back sorted. The assertion below compares them with the sorted numbers
        // of the notes waiting for signature.
        List<String> bills = issueAndPresent("BOCN-RC", "1");
        // Lists the holder's notes waiting for a reply. Both issued notes must be in it before
        // signing can start.
        List<Detail> toSign = BocTestSupport.detail(LOGIN, ACC, "reply", null, "1");
        assertEquals(bills, toSign.stream().map(Detail::getNoteNo).sorted().collect(Collectors.toList()));

        // sign (b2e0279, synced by b2e0115): accept the receipt of both notes
        List<NoteReceivableDetail> signs = new ArrayList<>();
        for (Detail d : toSign) {
            NoteReceivableDetail sign = receivable("s" + signs.size(), d.getNoteNo(), d.getAmount(), "03", "1");
            // The bank reference key from the pending list tells the bank which received note this
            // signature answers.
            sign.setBankRefKey(d.getBankRefKey());
            // The holder answers "SU00" here. The refusal case below answers "SU01" and makes the
            // pledge fail.
            sign.setOtherInfo("SU00");
            signs.add(sign);
        }
        run("BOCN-RC-SIGN", "note_signin", signs, "030006");
        // Also checks the note status the front itself holds, not just the value synced into
        // storage.
        assertEquals("030006", front.noteStatus(bills.get(0)));

        // These operations run in sequence on both bills. notes gives the first bill 100.00 and
        // the second 250.50.
        run("BOCN-RC-END", "note_endorse", notes("e", bills, "10", "1"), "100006");
        run("BOCN-RC-DIS", "note_discount", notes("d", bills, "11", "1"), "110106");
        run("BOCN-RC-PAY", "present_payment", notes("p", bills, "20", "1"), "000000");
        List<NoteReceivableInfo> pledged = run("BOCN-RC-PLE", "pledge_note", notes("l", bills, "18", "1"), "180006");

        // withdraw the first pledge: b2e0529 finds it by its serial, b2e0106 withdraws it (E2), b2e0113 type 032
        NoteReceivableDetail cancel = receivable("c1", bills.get(0), "100.00", "18", "1");
        // pledged is sorted by detail sequence id, so index 0 is the pledge of the first bill.
        cancel.setBankRefKey(pledged.get(0).getBankRefKey());
        // A null note status makes runAs check only SUCCESS.
        run("BOCN-RC-CAN", "note_cancle", List.of(cancel), null);
        assertEquals("E2", last(front, "b2e0106").getChild("b2e0106-rq").getChildText("transtype"));

        // a pledge its pledgee refuses (SU01) fails
        front.ownAccount("6200r0");
        front.customer("C2201", "pw2201");
        BocTestSupport.login(LOGIN + "P", "6200r0", "C2201", "pw2201", "上海质权人有限公司");
        receive(LOGIN, ACC, "BOCN-RC-PLE2", "pledge_note", List.of(receivable("r0", bills.get(1), "250.50", "18", "1")));
        NoteReceivableDetail refuse = receivable("rr", bills.get(1), "250.50", "18", "1");
        // The pledgee replies through the bank reference key taken from its own list of notes
        // waiting for a reply.
        refuse.setBankRefKey(BocTestSupport.detail(LOGIN + "P", "6200r0", "reply", null, "1").get(0).getBankRefKey());
        refuse.setOtherInfo("SU01");
        receive(LOGIN + "P", "6200r0", "BOCN-RC-REF", "note_signin", List.of(refuse));
        // Only after the pledgee's SU01 reply does the holder's sync of the pledge batch give
        // FAIL.
        assertEquals(PaymentState.FAIL.getId(), queryReceive(LOGIN, ACC, "BOCN-RC-PLE2").get(0).getStatus());

        // a discount without its rate is refused before anything is sent
        int before = front.received("b2e0110").size();
        NoteReceivableDetail noRate = receivable("d9", bills.get(1), "250.50", "11", "1");
        // Clears the rate that receivable would otherwise set. The request must then fail with the
        // rate error and send nothing.
        noRate.setDisCountRate(null);
        NoteReceivableInfo refused = receive(LOGIN, ACC, "BOCN-RC-DIS2", "note_discount", List.of(noRate)).get(0);
        assertEquals(PaymentState.FAIL.getId(), refused.getStatus());
        assertTrue(String.valueOf(refused.getErrorMsg()).contains("贴现利率不能为空"), refused.getErrorMsg());
        // An unchanged b2e0110 count shows the refused discount never reached the front.
        assertEquals(before, front.received("b2e0110").size());
    }

    @Test
    void newGenerationReceivablesAreSentThenSynced() {
        BocFront front = setUp("0");
        List<String> bills = issueAndPresent("BOCN-RN", "0");
        List<Detail> toSign = BocTestSupport.detail(LOGIN + "0", ACC + "0", "reply", null, "0");
        assertEquals(bills, toSign.stream().map(Detail::getNoteNo).sorted().collect(Collectors.toList()));

        // sign (b2e0700, synced by b2e0699)
        List<NoteReceivableDetail> signs = new ArrayList<>();
        for (Detail d : toSign) {
            NoteReceivableDetail sign = receivable("ns" + signs.size(), d.getNoteNo(), d.getAmount(), "03", "0");
            sign.setBankRefKey(d.getBankRefKey());
            sign.setSubRange(d.getSubRange());
            sign.setOtherInfo("SU00");
            signs.add(sign);
        }
        String login = LOGIN + "0";
        String acc = ACC + "0";
        List<NoteReceivableInfo> signed = runAs(login, acc, "BOCN-RN-SIGN", "note_signin", signs, "030006");
        // A signature synced through b2e0699 must also store this circulation status on every
        // note.
        signed.forEach(info -> assertEquals("TF0301", info.getCirStatus()));

        // endorse, discount, payment (synced by b2e0703 then b2e0697)
        runAs(login, acc, "BOCN-RN-END", "note_endorse", notes("ne", bills, "10", "0"), "100006");
        runAs(login, acc, "BOCN-RN-DIS", "note_discount", notes("nd", bills, "11", "0"), "110106");
        runAs(login, acc, "BOCN-RN-PAY", "present_payment", notes("np", bills, "20", "0"), "000000");

        // withdraw (b2e0690 C2) the account's latest transaction on the first note, found by b2e0703
        runAs(login, acc, "BOCN-RN-CAN", "note_cancle", List.of(receivable("nc", bills.get(0), "100.00", "10", "0")), null);
        assertEquals("C2", last(front, "b2e0690").getChild("b2e0690-rq").getChildText("transtype"));

        // pledge has no new-generation class: the request is refused before anything is stored
        AssertionError refused = assertThrows(AssertionError.class,
                () -> receive(login, acc, "BOCN-RN-PLE", "pledge_note", notes("nl", bills, "18", "0")));
        assertTrue(String.valueOf(refused.getCause().getMessage()).contains("pledge_note"), refused.getCause().getMessage());
        // No rows under the batch id shows the rejection happened before anything was stored.
        assertTrue(NoteReceivableInfoService.getInstance().selectByBatchSeqID("BOCN-RN-PLE").isEmpty());
    }

    /**
     * Example: "1" registers customers C2001 and C2101 with the bare login and account names. "0"
     * registers C2000 and C2100, and every login and account gets the suffix "0".
     */
    private static BocFront setUp(String isNewECDS) {
        BocFront front = BocTestSupport.front();
        front.customer("C200" + isNewECDS, "pw200" + isNewECDS);
        front.customer("C210" + isNewECDS, "pw210" + isNewECDS);
        front.ownAccount(ACC + suffix(isNewECDS));
        BocTestSupport.login(DRAWER_LOGIN + suffix(isNewECDS), DRAWER + suffix(isNewECDS), "C200" + isNewECDS, "pw200" + isNewECDS, "北京测试出票有限公司");
        BocTestSupport.login(LOGIN + suffix(isNewECDS), ACC + suffix(isNewECDS), "C210" + isNewECDS, "pw210" + isNewECDS, "北京测试持票有限公司");
        return front;
    }

    private static String suffix(String isNewECDS) {
        // Classic runs keep the bare names; any other value gets "0".
        return "1".equals(isNewECDS) ? "" : "0";
    }

    /** Two notes issued to the account and presented to it for receipt; their numbers in order. */
    private static List<String> issueAndPresent(String prefix, String isNewECDS) {
        String login = DRAWER_LOGIN + suffix(isNewECDS);
        String drawer = DRAWER + suffix(isNewECDS);
        String payee = ACC + suffix(isNewECDS);
        // The payee is the holder's account, so the presented notes show up on the holder's reply
        // list.
        pay(login, drawer, prefix + "-REG", "remit_register", List.of(payable("i1", "100.00", null, payee, isNewECDS),
                payable("i2", "250.50", null, payee, isNewECDS)));
        List<NotePayableInfo> issued = queryPay(login, drawer, prefix + "-REG");
        // Sorted by detail sequence id so that the sub-ranges copied below line up with the notes
        // as issued.
        issued.sort(Comparator.comparing(NotePayableInfo::getDetailSeqId));
        List<String> bills = issued.stream().map(NotePayableInfo::getBillNo).collect(Collectors.toList());
        pay(login, drawer, prefix + "-RCV", "remit_receive", issued.stream().map(info -> {
            var d = payable("v" + info.getDetailSeqId(), info.getAmount().toPlainString(), info.getBillNo(), payee, isNewECDS);
            d.setSubRange(info.getSubRange());
            return d;
        }).collect(Collectors.toList()));
        // the payee has not signed yet
        queryPay(login, drawer, prefix + "-RCV").forEach(info -> assertTrue(info.getStatus() == PaymentState.UNKNOWN.getId()
                || info.getStatus() == PaymentState.SUBMITED.getId(), info.getBankMsg()));
        return bills.stream().sorted().collect(Collectors.toList());
    }

    /**
     * Amounts are set by position. Example: prefix "e" and two bills give e0 for bills[0] at
     * 100.00 and e1 for bills[1] at 250.50. Every index after 0 gets 250.50.
     */
    private static List<NoteReceivableDetail> notes(String prefix, List<String> bills, String operationCode, String isNewECDS) {
        List<NoteReceivableDetail> details = new ArrayList<>();
        for (int i = 0; i < bills.size(); i++) {
            details.add(receivable(prefix + i, bills.get(i), i == 0 ? "100.00" : "250.50", operationCode, isNewECDS));
        }
        return details;
    }

    /**
     * Runs as the classic holder login and account.
     */
    private static List<NoteReceivableInfo> run(String batch, String subBizType, List<NoteReceivableDetail> details, String noteStatus) {
        return runAs(LOGIN, ACC, batch, subBizType, details, noteStatus);
    }

    /** Sends the batch, checks it was submitted, syncs it and checks the bank's answer; the synced notes by detail. */
    private static List<NoteReceivableInfo> runAs(String login, String acc, String batch, String subBizType,
                                                  List<NoteReceivableDetail> details, String noteStatus) {
        receive(login, acc, batch, subBizType, details).forEach(info ->
                assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), subBizType + ": " + info.getErrorMsg() + info.getBankMsg()));
        // Copied into an ArrayList so the sort below works whatever list queryReceive returns.
        List<NoteReceivableInfo> synced = new ArrayList<>(queryReceive(login, acc, batch));
        // The sync must return one row for each detail sent, no more and no fewer.
        assertEquals(details.size(), synced.size());
        synced.forEach(info -> {
            assertEquals(PaymentState.SUCCESS.getId(), info.getStatus(), subBizType + ": " + info.getBankMsg());
            if (noteStatus != null) {
                assertEquals(noteStatus, info.getNoteStatus(), subBizType);
            }
        });
        // Sorted so that index i means the same detail for every caller.
        synced.sort(Comparator.comparing(NoteReceivableInfo::getDetailSeqId));
        return synced;
    }

    private static org.jdom2.Element last(BocFront front, String trncod) {
        List<BocFront.Received> received = front.received(trncod);
        return received.get(received.size() - 1).trn;
    }
}
