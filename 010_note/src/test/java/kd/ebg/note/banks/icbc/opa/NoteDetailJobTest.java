/*
 * Checks the ICBC note-detail query and the endorsement and note-state lookups for account D. A
 * issues four notes with automatic acceptance and receipt, three to D and one to B. D's notes
 * waiting for receipt come back over two QSIGDTBILL pages with no endorsement sides. The fourth
 * note passes from B to C to D, after which D's endorsed list shows one side, the B to C
 * endorsement. The test then calls EndorseInfoImpl and NoteStatusImpl directly, including a bill
 * unknown to the bank.
 */
package kd.ebg.note.banks.icbc.opa;

import static kd.ebg.note.banks.icbc.opa.Icbc.A;
import static kd.ebg.note.banks.icbc.opa.Icbc.B;
import static kd.ebg.note.banks.icbc.opa.Icbc.C;
import static kd.ebg.note.banks.icbc.opa.Icbc.D;
import static kd.ebg.note.banks.icbc.opa.Icbc.batch;
import static kd.ebg.note.banks.icbc.opa.Icbc.context;
import static kd.ebg.note.banks.icbc.opa.Icbc.front;
import static kd.ebg.note.banks.icbc.opa.Icbc.header;
import static kd.ebg.note.banks.icbc.opa.Icbc.pay;
import static kd.ebg.note.banks.icbc.opa.Icbc.payable;
import static kd.ebg.note.banks.icbc.opa.Icbc.receive;
import static kd.ebg.note.banks.icbc.opa.NotePayableJobTest.field;
import static kd.ebg.note.banks.icbc.opa.NoteReceivableJobTest.note;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.EndorseInfoImpl;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.EndorseRequestInfo;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.NoteStatusImpl;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.Notestatus;
import kd.ebg.note.business.noteDetail.NoteDetailMethod;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableDetail;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.jupiter.api.Test;

/**
 * queryNoteDetail through NoteDetailImpl (QSIGDTBILL page by page, each page's notes' endorsements by
 * QBASICBILL), EndorseInfoImpl and NoteStatusImpl, for account D whose bank login signs with a CA certificate.
 */
class NoteDetailJobTest {

    @Test
    void waitingNotesComeWithTheirEndorsementsAndStates() throws Exception {
        Icbc.start();
        // A issues three notes to D and one to B, accepted and presented for receipt at once
        String iss = batch("DISS");
        List<NotePayableDetail> notes = new ArrayList<>();
        for (String amount : new String[]{"300.00", "310.00", "320.00", "330.00"}) {
            // Notes 1 to 3 go to D and note 4 to B, because notes.size() is 0, 1, 2 and then 3;
            // the second argument numbers them 1 to 4.
            NotePayableDetail note = payable(iss, notes.size() + 1, amount, notes.size() < 3 ? D : B, null, null, null);
            note.setAutoAccept("1");
            note.setAutoReceive("1");
            note.setTransferFlag("EM00");
            notes.add(note);
        }
        pay(A, iss, "remit_register", notes);
        // Assumes the front lists A's notes in issue order, so the last four are this batch: three
        // to D, then the one to B.
        List<String> drawn = front.notesDrawnBy(A);
        List<String> toD = drawn.subList(drawn.size() - 4, drawn.size() - 1);
        String n4 = drawn.get(drawn.size() - 1);

        // D's notes waiting for receipt: two pages of the bank's answer
        int pagesBefore = front.received("QSIGDTBILL").size();
        List<Detail> waiting = detail(D, "03");
        // detail asks only for page 1, yet two QSIGDTBILL requests are made, so the query fetches
        // the remaining page itself.
        assertEquals(2, front.received("QSIGDTBILL").size() - pagesBefore);
        assertEquals(toD, field(waiting, Detail::getNoteNo));
        assertEquals(List.of("300.00", "310.00", "320.00"), field(waiting, Detail::getAmount));
        assertEquals(List.of("甲公司", "甲公司", "甲公司"), field(waiting, Detail::getDrawerAccName));
        assertEquals(A, waiting.get(0).getAcceptorAccNo());
        // The end number is read from the first waiting note and compared as an opaque value.
        assertEquals("000000030000", waiting.get(0).getEndNo());
        // None of the three notes has been endorsed, so each has an empty side list.
        assertEquals(List.of(List.of(), List.of(), List.of()), field(waiting, Detail::getNoteSidesInfo));

        // the fourth note: B signs, endorses to C, C signs and endorses to D; D sees it with the endorsement B to C
        String s1 = batch("DS1");
        // B signs with operation code 03, the receipt of a newly issued note; C signs below with
        // 10, the receipt of an endorsement.
        receive(B, s1, "note_signin", List.of(note(s1, 1, n4, "330.00", A, "03")));
        String e1 = batch("DE1");
        receive(B, e1, "note_endorse", List.of(note(e1, 1, n4, "330.00", C, null)));
        String s2 = batch("DS2");
        receive(C, s2, "note_signin", List.of(note(s2, 1, n4, "330.00", B, "10")));
        String e2 = batch("DE2");
        receive(C, e2, "note_endorse", List.of(note(e2, 1, n4, "330.00", D, null)));
        // Tran type 10 lists the notes endorsed to D, which holds only the fourth note.
        List<Detail> endorsed = detail(D, "10");
        assertEquals(List.of(n4), field(endorsed, Detail::getNoteNo));
        assertEquals("丙公司", endorsed.get(0).getApplicantAcName());
        List<NoteSidesInfo> sides = endorsed.get(0).getNoteSidesInfo();
        // Only the B to C endorsement appears as a side, not the final C to D one that brought the
        // note to D.
        assertEquals(List.of(B), field(sides, NoteSidesInfo::getInitiatorAcNo));
        assertEquals(List.of(C), field(sides, NoteSidesInfo::getOpponentAcNo));
        assertEquals(List.of("丙公司"), field(sides, NoteSidesInfo::getOpponentName));
        assertEquals(List.of("10"), field(sides, NoteSidesInfo::getBusinessCode));

        // a business type the bank has no list for
        assertEquals("查询代签收票据出错", assertThrows(EBServiceException.class, () -> detail(D, "99")).getMessage());

        // the endorsement info and the note states, as the queries ask for them; a package the bank does not know has none
        context(D, "sign");
        List<EndorseRequestInfo> asked = new ArrayList<>();
        // The second bill number is one the front never issued.
        for (String billNo : List.of(n4, "500000000000000000000000000000")) {
            EndorseRequestInfo info = new EndorseRequestInfo();
            info.setAccNo(D);
            info.setBillNo(billNo);
            asked.add(info);
        }
        // The fourth note has one endorsement on record and the unknown bill has none; each entry
        // keeps the order of the request.
        assertEquals(List.of(1, 0), field(EndorseInfoImpl.getMessage(asked), List::size));
        BankNoteReceivableRequest request = new BankNoteReceivableRequest();
        request.setHeader(new BankHeader());
        // Only the header's bank account is filled in; the method takes its login from it.
        request.getHeader().setAcnt(context(D, "sign").getBankAcnt());
        List<NoteReceivableInfo> infos = new ArrayList<>();
        for (String billNo : List.of(toD.get(0), n4, "500000000000000000000000000000")) {
            NoteReceivableInfo info = new NoteReceivableInfo();
            info.setBillNo(billNo);
            infos.add(info);
        }
        request.setNoteReceivableInfos(infos);
        List<Notestatus> states = NoteStatusImpl.getMessage(null, request);
        // The unknown bill gets empty strings rather than a failure, and the results keep the
        // request order.
        assertEquals(List.of("CS02", "CS03", ""), field(states, Notestatus::getNoteStatus));
        assertEquals(List.of("TF0302", "TF0302", ""), field(states, Notestatus::getNoteCirStatus));
    }

    /**
     * Queries one account's notes of draft type AC01 for the given tran type, through the normal
     * client request path with the sign context.
     */
    static List<Detail> detail(String acc, String tranType) throws Exception {
        NoteDetailRequestBody body = new NoteDetailRequestBody();
        body.setDraftType("AC01");
        body.setTranType(tranType);
        body.setPageNum(1);
        NoteDetailRequest request = new NoteDetailRequest();
        request.setHeader(header(acc, "queryNoteDetail", "sign"));
        request.setBody(body);
        return new NoteDetailMethod().executeClientRequest(request, context(acc, "sign")).getBody().getDetails();
    }
}
