/*
 * Runs the note detail query against the started CITIC setup for both ECDS flags. It checks the
 * fields of the waiting notes, then the endorsement history after one note is endorsed, then three
 * refusals with their exact messages. Each query builds a request and context for queryNoteDetail
 * and the given sub-business. Results are keyed by note number, so row order does not matter. The
 * endorsement step uses the notes issued at the start, so it must follow them.
 */
package kd.ebg.note.banks.citic.dc;

import static kd.ebg.note.banks.citic.dc.CiticBank.ACCEPTOR;
import static kd.ebg.note.banks.citic.dc.CiticBank.PAYEE;
import static kd.ebg.note.banks.citic.dc.CiticBank.context;
import static kd.ebg.note.banks.citic.dc.CiticBank.header;
import static kd.ebg.note.banks.citic.dc.CiticBank.issueToPayee;
import static kd.ebg.note.banks.citic.dc.CiticBank.operation;
import static kd.ebg.note.banks.citic.dc.CiticBank.queryReceivable;
import static kd.ebg.note.banks.citic.dc.CiticBank.receive;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.business.noteDetail.NoteDetailMethod;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.junit.jupiter.api.Test;

/**
 * queryNoteDetail ("reply": notes waiting for this account's signature) through NoteDetailPretreat and NoteDetailImpl
 * (classic, isNewECDS "1") and CodeLessNoteDetailPretreat and CodelessNoteDetailImpl (new-generation, paged, "0"):
 * two notes presented to the payee for receipt, then one endorsed on to another account of ours, whose query also
 * brings the endorsement history; an unknown business type and a "hold" query are refused.
 */
class NoteDetailQueryTest {

    @Test
    void waitingNotesAndTheirEndorsementsComeBackFromBothGenerations() throws Exception {
        CiticBank.start();
        // The two issued note numbers; the checks below show that bills[0] is the 1000.00 note and
        // bills[1] the 2500.50 note.
        String[] bills = issueToPayee("CITIC-D-");
        for (String newEcds : new String[]{"1", "0"}) {
            Map<String, Detail> waiting = byNoteNo(query(PAYEE, "03", newEcds, "reply"));
            Detail first = waiting.get(bills[0]);
            Detail second = waiting.get(bills[1]);
            assertEquals("1000.00", first.getAmount());
            assertEquals("AC01", first.getDraftType());
            assertEquals("2500.50", second.getAmount());
            assertEquals("AC02", second.getDraftType());
            assertEquals(PAYEE, second.getPayeeAccNo());
            assertEquals(ACCEPTOR, second.getAcceptorAccNo());
            // The ECDS flag sent in comes back on each detail.
            assertEquals(newEcds, second.getIsNewECDS());
            assertEquals("CNY", second.getCurrency());
        }

        // Endorses bills[0] from the payee to the acceptor account, then queries that batch's
        // receivable state before the acceptor's detail query.
        receive("note_endorse", "CITIC-D-END", PAYEE, List.of(operation("d1", "1000.00", bills[0], "1", "10", ACCEPTOR)));
        queryReceivable("CITIC-D-END", PAYEE);
        for (String newEcds : new String[]{"1", "0"}) {
            // Queried as the acceptor, with tranType 10 instead of 03.
            Detail endorsed = byNoteNo(query(ACCEPTOR, "10", newEcds, "reply")).get(bills[0]);
            List<NoteSidesInfo> sides = endorsed.getNoteSidesInfo();
            assertEquals(1, sides.size(), "the issue record is not an endorsement");
            assertEquals(PAYEE, sides.get(0).getInitiatorAcNo());
            assertEquals(ACCEPTOR, sides.get(0).getOpponentAcNo());
            assertEquals("endorsee co", sides.get(0).getOpponentName());
            // resv1 is the opposite of the flag: 0 for classic and 1 for new-generation.
            assertEquals("1".equals(newEcds) ? "0" : "1", sides.get(0).getResv1());
        }

        assertEquals("待签收票据查询出现异常:kd.ebg.egf.common.exception.EBServiceException: 查询类型错误：tranType=99",
                assertThrows(EBServiceException.class, () -> query(PAYEE, "99", "1", "reply")).getMessage());
        // Here the refusal comes from the bank answer: the DLFETQQS config in CiticCodeless judges
        // ECDS3001 as FAIL.
        assertEquals("票据信息业务出现异常错误的交易状态：FAILECDS3001,不支持的业务类型：99",
                assertThrows(EBServiceException.class, () -> query(PAYEE, "99", "0", "reply")).getMessage());
        assertEquals("未找到hold业务的实现类型。", assertThrows(EBServiceException.class, () -> query(PAYEE, "03", "1", "hold")).getMessage());
    }

    private static List<Detail> query(String accNo, String tranType, String newEcds, String subBizType) throws Exception {
        NoteDetailRequestBody body = new NoteDetailRequestBody();
        body.setTranType(tranType);
        body.setIsNewECDS(newEcds);
        // Only page 1 is requested.
        body.setPageNum(1);
        NoteDetailRequest request = new NoteDetailRequest();
        request.setHeader(header("queryNoteDetail", subBizType, accNo));
        request.setBody(body);
        return new NoteDetailMethod().executeClientRequest(request, context("queryNoteDetail", subBizType, accNo)).getBody().getDetails();
    }

    private static Map<String, Detail> byNoteNo(List<Detail> details) {
        // If two details share a note number, the later one wins.
        return details.stream().collect(Collectors.toMap(Detail::getNoteNo, Function.identity(), (a, b) -> b));
    }
}
