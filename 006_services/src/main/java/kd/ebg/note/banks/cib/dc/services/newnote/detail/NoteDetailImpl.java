/*
 * Answers a note detail request with exactly one Detail, built from the request body's note number
 * and sub-range and from the header's account. The detail's sides are the endorsement records that
 * EndorseInfoImpl.getInfo returns for that note, account and range. match accepts every request,
 * so this class handles all detail queries of the bank.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cib.dc.services.newnote.detail.endorseinfo.EndorseInfoImpl;
import kd.ebg.note.business.noteDetail.atomic.INoteDetail;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

/**
 * 票据背书信息查询：for the requested note (and sub-range, "0" for a whole note) of the account,
 * one detail whose sides are all pages of the bank's endorsement records (EndorseInfoImpl).
 */
public class NoteDetailImpl implements INoteDetail {

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        String noteNo = request.getBody().getNoteNo();
        // An empty or missing sub-range is sent to the bank as "0", which stands for the whole
        // note; for example, null becomes "0".
        String subRange = StringUtils.isEmpty(request.getBody().getSubRange()) ? "0" : request.getBody().getSubRange();
        Detail detail = new Detail();
        detail.setNoteNo(noteNo);
        // The returned detail keeps the sub-range exactly as requested, so it can be empty even
        // when "0" was queried.
        detail.setSubRange(request.getBody().getSubRange());
        // The account number is read from the request header, not from the body.
        detail.setNoteSidesInfo(new EndorseInfoImpl().getInfo(noteNo, request.getHeader().getAcnt().getAccNo(), subRange));
        List<Detail> details = new ArrayList<>();
        details.add(detail);
        return new EBBankDetailResponse(details);
    }

    /**
     * Accepts every request, whatever its content.
     */
    @Override
    public boolean match(NoteDetailRequest request) {
        return true;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    /**
     * The bank transaction code of the endorsement-record query.
     */
    @Override
    public String getBizCode() {
        return "NEWEBBACKQUERYTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据背书信息查询", "NoteDetailImpl_0", "ebg-note-banks-cib-dc");
    }
}
