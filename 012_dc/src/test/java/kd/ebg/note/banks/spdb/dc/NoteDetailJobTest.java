/*
 * Runs queryNoteDetail end to end. The test first issues notes through the payable method and
 * waits until all of them are SUBMITED. It then asks for the hold list (tranType "03") and the
 * reply list (tranType "19"), and checks the results against the last requests SpdbFront recorded
 * for EE23 and EE25. The fixed login, account and master number tie issuing, querying and the
 * recorded requests together. Later steps reuse the notes already issued. That is why the paging
 * check sees 3 + 19 = 22 notes, and why the checks of dates and refused kinds count requests
 * before and after to show that nothing was sent.
 */
package kd.ebg.note.banks.spdb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.business.noteDetail.NoteDetailMethod;
import kd.ebg.note.business.notePayable.NotePayableMethod;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailResponse;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableBody;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableDetail;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.stubs.front.spdb.SpdbFront;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

/**
 * queryNoteDetail through NoteDetailImpl: the notes issued on this login's customer number come back from the
 * list of notes to sign (hold, EE23) and of notes to reply to (reply, EE25, paged).
 */
class NoteDetailJobTest {

    /**
     * These values differ from those in the other SPDB test classes, so each class works under its
     * own login, account and master number.
     */
    private static final String LOGIN = "SPDB-D-LOGIN";
    private static final String ACC = "97010078801300003";
    private static final String MASTER = "2000100003";

    @Test
    void issuedNotesAreListedForSigningAndReplying() throws Exception {
        SpdbFront front = SpdbTestSupport.front();
        SpdbTestSupport.login(LOGIN, ACC, MASTER, "上海测试实业有限公司");
        // Three notes are issued in one batch. The amounts list below is in issue order, and both
        // lists are expected to come back in that order.
        issue("SPDB-D-REG", new String[]{"d1", "300.00"}, new String[]{"d2", "450.25"}, new String[]{"d3", "12.75"});
        List<String> amounts = List.of("300.00", "450.25", "12.75");

        // Each payee name is built by issue() from the detailSeqID, so the expected names follow
        // d1, d2 and d3.
        List<Detail> hold = detail("hold", "03").getBody().getDetails();
        assertEquals(amounts, hold.stream().map(Detail::getAmount).collect(Collectors.toList()));
        assertEquals(List.of("上海收款方d1有限公司", "上海收款方d2有限公司", "上海收款方d3有限公司"),
                hold.stream().map(Detail::getPayeeAccName).collect(Collectors.toList()));
        hold.forEach(d -> {
            assertTrue(d.getNoteNo().startsWith("5310290000013"), d.getNoteNo());
            assertEquals(ACC, d.getDrawerAccNo());
            assertEquals("030006", d.getNoteStatus());
        });
        // The hold request passes eBillBusessType through as the given tranType, "03".
        Element asked = last(front, "EE23");
        assertEquals("03", asked.getChildText("eBillBusessType"));

        // The reply list must hold the same note numbers, in the same order as the hold list.
        List<Detail> reply = detail("reply", "19").getBody().getDetails();
        assertEquals(amounts, reply.stream().map(Detail::getAmount).collect(Collectors.toList()));
        assertEquals(hold.stream().map(Detail::getNoteNo).collect(Collectors.toList()),
                reply.stream().map(Detail::getNoteNo).collect(Collectors.toList()));
        // Each reply detail needs a non-empty bankRefKey, and all three must differ from each
        // other.
        assertEquals(3, reply.stream().map(Detail::getBankRefKey).filter(k -> k != null && !k.isEmpty()).distinct().count());
        asked = last(front, "EE25");
        // For a reply query, tranType "19" goes out as eBillBusessType "16", so the reply path
        // does not pass tranType through unchanged.
        assertEquals("16", asked.getChildText("eBillBusessType"));
        // Page 1 starts at record 1.
        assertEquals("1", asked.getChildText("beginNumber"));

        // a reply query's issue dates go to the bank; a range of more than three months is refused unsent
        LocalDate today = LocalDate.now();
        // A range of exactly three months is accepted. The dates go out as yyyyMMdd
        // (BASIC_ISO_DATE).
        assertEquals(3, detail("reply", "19", 1, today.minusMonths(3), today).getBody().getDetails().size());
        asked = last(front, "EE25");
        assertEquals(today.minusMonths(3).format(DateTimeFormatter.BASIC_ISO_DATE), asked.getChildText("beginDate"));
        assertEquals(today.format(DateTimeFormatter.BASIC_ISO_DATE), asked.getChildText("endDate"));
        // The EE25 count is taken before the four-month query, and the check after it shows that
        // the refused query added no request.
        int repliesBefore = front.received("EE25").size();
        EBServiceException tooLong = assertThrows(EBServiceException.class, () -> detail("reply", "19", 1, today.minusMonths(4), today));
        assertTrue(String.valueOf(tooLong.getMessage()).contains("暂不支持查询区间大于3个月"), tooLong.getMessage());
        assertEquals(repliesBefore, front.received("EE25").size());

        // the held notes a page at a time: with 22 notes, page 2 starts at the 21st
        String[][] more = new String[19][];
        for (int i = 0; i < more.length; i++) {
            more[i] = new String[]{"e" + (i + 1), (i + 1) + ".00"};
        }
        issue("SPDB-D-REG2", more);
        // Page 2 starts at the 21st record. With 300.00, 450.25 and 12.75 first, record 21 is e18
        // (18.00) and record 22 is e19 (19.00).
        assertEquals(List.of("18.00", "19.00"), detail("hold", "03", 2, null, null).getBody().getDetails().stream()
                .map(Detail::getAmount).collect(Collectors.toList()));
        assertEquals("21", last(front, "EE23").getChildText("beginNumber"));
        // a page past the last record comes back without a list: no notes
        assertEquals(List.of(), detail("hold", "03", 3, null, null).getBody().getDetails());

        // a reply kind the plug-in does not offer is refused before anything is sent
        int sentBefore = front.received("EE25").size();
        EBServiceException refused = assertThrows(EBServiceException.class, () -> detail("reply", "00"));
        assertTrue(String.valueOf(refused.getMessage()).contains("暂不支持的回复类型"), refused.getMessage());
        assertEquals(sentBefore, front.received("EE25").size());
    }

    /**
     * Page 1 with no issue-date range.
     */
    private static NoteDetailResponse detail(String subBizType, String tranType) throws Exception {
        return detail(subBizType, tranType, 1, null, null);
    }

    /**
     * The dates are set only when from is non-null, and to is formatted in that same branch, so a
     * caller that passes from must also pass to.
     */
    private static NoteDetailResponse detail(String subBizType, String tranType, int page, LocalDate from, LocalDate to) throws Exception {
        NoteDetailRequestBody body = new NoteDetailRequestBody();
        body.setDraftType("AC01");
        body.setTranType(tranType);
        body.setPageNum(page);
        if (from != null) {
            body.setStartIssueDate(from.format(DateTimeFormatter.BASIC_ISO_DATE));
            body.setEndIssueDate(to.format(DateTimeFormatter.BASIC_ISO_DATE));
        }
        NoteDetailRequest request = new NoteDetailRequest();
        request.setHeader(SpdbTestSupport.header(ACC, "queryNoteDetail", subBizType));
        request.setBody(body);
        return new NoteDetailMethod().executeClientRequest(request, SpdbTestSupport.context(LOGIN, ACC, "queryNoteDetail", subBizType));
    }

    /** Issues the notes (detailSeqID, amount) through notePayable and waits until the bank has them. */
    private static void issue(String batch, String[]... notes) {
        // The total is summed from the note amounts, so the batch passes the check that the total
        // matches the sum of its notes.
        List<NotePayableDetail> details = new ArrayList<>();
        BigDecimal total = new BigDecimal("0.00");
        for (String[] note : notes) {
            NotePayableDetail detail = new NotePayableDetail();
            detail.setDetailSeqID(note[0]);
            detail.setAmount(new BigDecimal(note[1]));
            detail.setDraftType("AC01");
            detail.setTransferFlag("EM00");
            detail.setBookingDate(LocalDate.now());
            detail.setDueDate(LocalDate.now().plusMonths(6));
            detail.setPayeeAccName("上海收款方" + note[0] + "有限公司");
            detail.setPayeeAccNo("6212000" + note[0]);
            detail.setPayeeCnapsCode("102290000011");
            detail.setAcceptorAccName("上海承兑方有限公司");
            detail.setAcceptorBankName("中国工商银行上海分行");
            details.add(detail);
            total = total.add(detail.getAmount());
        }
        NotePayableBody body = new NotePayableBody();
        body.setBatchSeqId(batch);
        body.setDetails(details);
        body.setTotalCount(details.size());
        body.setTotalAmount(total.toPlainString());
        NotePayableRequest request = new NotePayableRequest();
        request.setHeader(SpdbTestSupport.header(ACC, "notePayable", "remit_register"));
        request.setBody(body);
        new NotePayableMethod().executeClientRequest(request, SpdbTestSupport.context(LOGIN, ACC, "notePayable", "remit_register"));
        // Waits only until every note is SUBMITED and does not ask for a sync, so these notes are
        // with the bank but not synced.
        SpdbTestSupport.waitFor(batch + " sent", () -> NotePayableInfoService.getInstance().selectByBatchSeqID(batch),
                infos -> infos.stream().allMatch(info -> info.getStatus() == PaymentState.SUBMITED.getId()));
    }

    /**
     * Returns the body of the newest recorded request for the code; it throws if nothing has been
     * recorded under that code yet.
     */
    private static Element last(SpdbFront front, String transCode) {
        List<SpdbFront.Received> received = front.received(transCode);
        return received.get(received.size() - 1).body;
    }
}
