package kd.ebg.note.banks.cmbc.dc;

import static kd.ebg.note.banks.cmbc.dc.CmbcDcHost.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.note.business.noteDetail.atomic.INoteDetail;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.business.noteDetail.NoteDetailMethod;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequestBody;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.jupiter.api.Test;

/**
 * queryNoteDetail: NoteDetailAdapterImpl's reply (news NoteDetailImpl) and hold (NoteHoldImpl) classes from the method,
 * and the classic NoteDetailImpl with its endorsement info. The method always takes this bank's one detail pretreat
 * (BankBundleManager returns a single implementation without asking match), so the classic class is run from its bank
 * call, with the request the method builds.
 */
class NoteDetailJobTest {

    static List<Detail> detail(String acc, String subBizType, String tranType, String isNewECDS, String noteNo) throws Exception {
        NoteDetailRequestBody body = new NoteDetailRequestBody();
        body.setTranType(tranType);
        body.setDraftType("AC02");
        body.setIsNewECDS(isNewECDS);
        body.setNoteNo(noteNo);
        body.setPageNum(1);
        NoteDetailRequest request = new NoteDetailRequest();
        request.setHeader(header("queryNoteDetail", subBizType, acc));
        request.setBody(body);
        return new NoteDetailMethod().executeClientRequest(request, context(acc, request.getHeader())).getBody().getDetails();
    }

    static List<Detail> classic(String acc, String tranType) {
        EBContext context = context(acc, header("queryNoteDetail", "reply", acc));
        BankHeader header = new BankHeader();
        header.setAcnt(context.getBankAcnt());
        header.setSubBizType("reply");
        header.setBankVersionID("CMBC_DC");
        header.setBankLoginID(LOGIN);
        BankNoteDetailRequestBody body = new BankNoteDetailRequestBody();
        body.setTranType(tranType);
        BankNoteDetailRequest request = new BankNoteDetailRequest();
        request.setHeader(header);
        request.setBody(body);
        return BankBundleManager.getInstance().getImplByClassName("CMBC_DC", INoteDetail.class,
                kd.ebg.note.banks.cmbc.dc.services.note.detail.NoteDetailImpl.class.getName()).detail(request).getDetails();
    }

    @Test
    void repliesHoldingsAndEndorsements() throws Exception {
        start();
        // two notes waiting for A's acceptance signature: A's classic reply list (02)
        List<NotePayableInfo> waiting = issued("D-REG", "610.00", "620.00");
        payOn("D-ACPT", "remit_accept", null, null, waiting);
        List<Detail> replies = classic(A, "02");
        Detail second = replies.stream().filter(d -> d.getNoteNo().equals(waiting.get(1).getBillNo())).findFirst().get();
        assertTrue(replies.stream().anyMatch(d -> d.getNoteNo().equals(waiting.get(0).getBillNo())));
        assertEquals("620.00", second.getAmount());
        assertEquals("020001", second.getNoteStatus());
        assertEquals(waiting.get(1).getContractNo(), second.getBankRefKey());
        assertEquals(B, second.getPayeeAccNo());
        assertTrue(second.getNoteSidesInfo().isEmpty());

        // a note B endorsed to C, and C endorses back to B: B's reply list (10) shows it with its endorsement
        NotePayableInfo note = heldByB("D-HLD", "630.00").get(0);
        receiveOn(B, "D-END", "note_endorse", null, null, C, List.of(note));
        queryReceive(C, receiveOn(C, "D-SC", "note_signin", "10", null, null, List.of(note)).get(0).getBatchSeqId());
        receiveOn(C, "D-END2", "note_endorse", null, null, B, List.of(note));
        Detail endorsed = classic(B, "10").stream().filter(d -> d.getNoteNo().equals(note.getBillNo())).findFirst().get();
        assertEquals("100001", endorsed.getNoteStatus());
        assertEquals(1, endorsed.getNoteSidesInfo().size());
        assertEquals(NAMES.get(B), endorsed.getNoteSidesInfo().get(0).getInitiatorName());
        assertEquals(NAMES.get(C), endorsed.getNoteSidesInfo().get(0).getOpponentName());
        assertEquals("10", endorsed.getNoteSidesInfo().get(0).getBusinessCode());

        // the same waiting notes through the codeless adapter's reply class, and C's holdings through the hold scheme
        List<Detail> newReplies = detail(A, "reply", "02", "0", null);
        assertTrue(newReplies.stream().anyMatch(d -> d.getNoteNo().equals(waiting.get(0).getBillNo()) && "610.00".equals(d.getAmount())));
        assertEquals("01", last("B2eNbsQryStaySignUpDrafts").getChildText("queryType"));
        receiveOn(C, "D-CNL", "note_cancle", "10", null, null, List.of(note));
        List<Detail> held = detail(C, "hold", null, "0", null);
        assertTrue(held.stream().anyMatch(d -> d.getNoteNo().equals(note.getBillNo()) && "630.00".equals(d.getAmount())
                && "AC02".equals(d.getDraftType())), () -> held.stream().map(Detail::getNoteNo).collect(Collectors.toList()).toString());
        assertEquals(C, last("B2eNbsDraftHoldingBillsQry").getChildText("custAccount"));

        // mistakes the code checks: a reply type neither line knows
        assertTrue(assertThrows(EBServiceException.class, () -> detail(B, "reply", "99", "0", null)).getMessage()
                .endsWith("暂不支持的回复类型。请联系银企平台。"));
        assertEquals("暂不支持的回复类型。请联系银企平台。", assertThrows(EBServiceException.class, () -> classic(B, "99")).getMessage());
    }
}
