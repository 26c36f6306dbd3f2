/*
 * Runs queryNoteDetail for the classic path (isNewECDS 1) and the new-generation path (0) in one
 * test, each round with its own logins, customers and accounts on the shared front. Each round has
 * a drawer issue two notes to the holder account and present them. The holder then lists them with
 * reply, signs and endorses the first, and reads that note's info and back. Counts of received
 * transaction codes, taken before each query, show that each query sends exactly one list or back
 * request to the front.
 */
package kd.ebg.note.banks.boc.net;

import static kd.ebg.note.banks.boc.net.BocTestSupport.detail;
import static kd.ebg.note.banks.boc.net.BocTestSupport.pay;
import static kd.ebg.note.banks.boc.net.BocTestSupport.payable;
import static kd.ebg.note.banks.boc.net.BocTestSupport.queryPay;
import static kd.ebg.note.banks.boc.net.BocTestSupport.queryReceive;
import static kd.ebg.note.banks.boc.net.BocTestSupport.receivable;
import static kd.ebg.note.banks.boc.net.BocTestSupport.receive;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableDetail;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.stubs.front.boc.BocFront;

import org.junit.jupiter.api.Test;

/**
 * queryNoteDetail through both pretreats: OldNoteDetailPretreat (isNewECDS 1) sends reply, hold and info to
 * NoteDetailImpl (b2e0112, sides by b2e0287); NoteDetailPretreat (isNewECDS 0) sends reply to DetailImpl (b2e0698) and
 * info to DetailInfoImpl (b2e0687, sides by the codeless EndorseInfoImpl, b2e0702).
 */
class NoteDetailJobTest {

    @Test
    void notesAreListedAndReadWithTheirBacks() {
        // Suffixing every login, account and customer with isNewECDS keeps the two rounds apart on
        // one front. For example, round 0 uses account 410000000310 and customer C3000.
        for (String isNewECDS : new String[]{"1", "0"}) {
            BocFront front = BocTestSupport.front();
            String drawerLogin = "BOCN-D-DRAWER" + isNewECDS;
            String drawer = "41000000030" + isNewECDS;
            String login = "BOCN-D-LOGIN" + isNewECDS;
            String acc = "41000000031" + isNewECDS;
            front.customer("C300" + isNewECDS, "pw300");
            front.customer("C310" + isNewECDS, "pw310");
            front.ownAccount(acc);
            BocTestSupport.login(drawerLogin, drawer, "C300" + isNewECDS, "pw300", "北京测试出票有限公司");
            BocTestSupport.login(login, acc, "C310" + isNewECDS, "pw310", "北京测试持票有限公司");

            // two notes issued to the account and presented to it: both wait for its signature
            pay(drawerLogin, drawer, "BOCN-D-REG" + isNewECDS, "remit_register", List.of(
                    payable("i1", "300.00", null, acc, isNewECDS), payable("i2", "45.60", null, acc, isNewECDS)));
            // The sync reads back the bill numbers and sub-ranges that the remit_receive batch
            // below copies.
            List<NotePayableInfo> issued = queryPay(drawerLogin, drawer, "BOCN-D-REG" + isNewECDS);
            // Sorting by detail id puts i1 before i2, so the presenting details come out as vi1
            // and vi2.
            issued.sort(Comparator.comparing(NotePayableInfo::getDetailSeqId));
            pay(drawerLogin, drawer, "BOCN-D-RCV" + isNewECDS, "remit_receive", issued.stream().map(info -> {
                var d = payable("v" + info.getDetailSeqId(), info.getAmount().toPlainString(), info.getBillNo(), acc, isNewECDS);
                d.setSubRange(info.getSubRange());
                return d;
            }).collect(Collectors.toList()));

            String listCode = "0".equals(isNewECDS) ? "b2e0698" : "b2e0112";
            // This count is taken before the call, so the assertion below checks that exactly one
            // list request was sent.
            int lists = front.received(listCode).size();
            List<Detail> reply = detail(login, acc, "reply", null, isNewECDS);
            // Amounts are compared as strings, so 300.00 sorts before 45.60 because 3 precedes 4,
            // and the first note is the 300.00 one.
            reply.sort(Comparator.comparing(Detail::getAmount));
            assertEquals(List.of("300.00", "45.60"), reply.stream().map(Detail::getAmount).collect(Collectors.toList()), isNewECDS);
            reply.forEach(d -> {
                assertEquals(drawer, d.getDrawerAccNo());
                assertEquals(acc, d.getPayeeAccNo());
                assertEquals("7000000001", d.getAcceptorAccNo());
                // The bank reference key is read from the list here, and the sign request below
                // passes it back.
                assertTrue(d.getBankRefKey().startsWith("M"), d.getBankRefKey());
            });
            assertEquals(lists + 1, front.received(listCode).size());
            if ("0".equals(isNewECDS)) {
                // Only the new-generation path is checked for a sub-range: 300.00 reads as
                // 1,30000, the amount counted in hundredths.
                assertEquals("1,30000", reply.get(0).getSubRange());
            }

            // the account signs the first note and endorses it on: its back then shows that endorsement
            Detail first = reply.get(0);
            // The sign carries the listed reference key and sub-range, and it is synced before the
            // endorsement is sent.
            NoteReceivableDetail sign = receivable("s1", first.getNoteNo(), first.getAmount(), "03", isNewECDS);
            sign.setBankRefKey(first.getBankRefKey());
            sign.setSubRange(first.getSubRange());
            sign.setOtherInfo("SU00");
            receive(login, acc, "BOCN-D-SIGN" + isNewECDS, "note_signin", List.of(sign));
            queryReceive(login, acc, "BOCN-D-SIGN" + isNewECDS);
            NoteReceivableDetail endorse = receivable("e1", first.getNoteNo(), first.getAmount(), "10", isNewECDS);
            endorse.setSubRange(first.getSubRange());
            // The endorsement is not synced before the info query below, yet the note's back must
            // already show it.
            receive(login, acc, "BOCN-D-END" + isNewECDS, "note_endorse", List.of(endorse));

            String backCode = "0".equals(isNewECDS) ? "b2e0702" : "b2e0287";
            // This count is taken before the call, so the assertion below checks that one back
            // request was sent for the single note.
            int backs = front.received(backCode).size();
            List<Detail> info = detail(login, acc, "info", first.getNoteNo(), isNewECDS);
            assertEquals(1, info.size());
            assertEquals(first.getAmount(), info.get(0).getAmount());
            assertEquals("100006", info.get(0).getNoteStatus());
            List<NoteSidesInfo> sides = info.get(0).getNoteSidesInfo();
            assertEquals(1, sides.size(), isNewECDS);
            assertEquals("10", sides.get(0).getBusinessCode());
            // The endorsement's initiator is reported as the holder's account number.
            assertEquals(acc, sides.get(0).getInitiatorName());
            // This name comes from the e1 endorsement detail, built by BocTestSupport.receivable.
            assertEquals("上海被背书人e1有限公司", sides.get(0).getOpponentName());
            assertEquals(backs + 1, front.received(backCode).size());

            if ("1".equals(isNewECDS)) {
                // held notes: the second still waits, the first was endorsed on; a note the bank does not know gives none
                assertEquals(List.of(), detail(login, acc, "hold", null, isNewECDS));
                // An unknown note number gives an empty list rather than an error.
                assertEquals(List.of(), detail(login, acc, "info", "1104000000000000000000", isNewECDS));
            } else {
                // the new-generation pretreat names no class for held notes: refused
                assertThrows(EBServiceException.class, () -> detail(login, acc, "hold", null, isNewECDS));
            }
        }
    }
}
