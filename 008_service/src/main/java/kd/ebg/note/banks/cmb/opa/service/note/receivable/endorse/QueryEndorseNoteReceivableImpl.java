/*
 * Queries the bank for the result of an endorsement, using the first note's drawer account and its
 * bank batch sequence id. EndorseNoteReceivableImpl sends that same id when it submits the
 * endorsement. doBiz builds the query with QueryResult.packQuery, posts it through PostUtil, and
 * lets ParserReceivable.parsePayResult write the status into the request's notes, which are then
 * returned.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.endorse;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserReceivable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.QueryResult;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class QueryEndorseNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    @Override
    public String getDeveloper() {
        return "";
    }
    @Override
    public String getBizCode() {
        // This biz code differs from the endorsement's, so the query is dispatched as a separate
        // bank transaction.
        return "biltrsdetailqry";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("背书转让查询","QueryEndorseNoteReceivableImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Every note is accepted, so no note is filtered out before querying.
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo[] receivableInfos = request.getNoteReceivableInfosAsArray();
        // Only the first note is queried; an empty array makes the index throw, and doBiz wraps
        // that exception.
        return QueryResult.packQuery(receivableInfos[0].getDrawerAccNo(),receivableInfos[0].getBankBatchSeqId());
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Same form-urlencoded content type as the endorsement request.
        factory.setHttpHeader("Content-Type","application/x-www-form-urlencoded");
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String rsp) {
        // parsePayResult updates the given notes in place; the returned list is the request's own
        // list.
        ParserReceivable.parsePayResult(request.getNoteReceivableInfos(), rsp);
        return request.getNoteReceivableInfos();
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        try {
            String rqstStr = pack(request, null);
            String rspStr = PostUtil.sendMsg(rqstStr);
            List<NoteReceivableInfo> infos = parse(request, rspStr);
            return new EBBankNoteReceivableResponse(infos);
        } catch (Exception e) {
            // Any failure in packing, sending or parsing is rewrapped as a service exception.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
