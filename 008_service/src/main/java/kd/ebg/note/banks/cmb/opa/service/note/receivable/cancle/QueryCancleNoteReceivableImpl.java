/*
 * Fetches the bank's result for a receivable cancellation that was sent earlier. pack passes the
 * first note's drawer account and bank batch sequence id to QueryResult.packQuery, and doBiz posts
 * the result through PostUtil. parse lets ParserReceivable.parsePayResult update the request's
 * notes, and those notes are returned. Any exception along the way is rethrown as a service
 * exception. CancleNoteReceivableImpl names this class as its default query.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.cancle;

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

public class QueryCancleNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The same transaction name is used as the description of the payable revocation query.
        return "biltrsdetailqry";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("通用撤回申请查询", "QueryCancleNoteReceivableImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // All notes match, so the query applies regardless of note content.
        return true;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        try {
            String rqstStr = pack(request, null) ;
            String rspStr = PostUtil.sendMsg( rqstStr);
            List<NoteReceivableInfo> infos = parse(request, rspStr);
            return new EBBankNoteReceivableResponse( infos);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The form-encoded content type is set after the superclass configures the factory.
        factory.setHttpHeader("Content-Type","application/x-www-form-urlencoded");

    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo[] receivableInfos=request.getNoteReceivableInfosAsArray();
        // Only element 0 is used. An empty array throws, and doBiz converts that into a service
        // exception.
        return QueryResult.packQuery(receivableInfos[0].getDrawerAccNo(),receivableInfos[0].getBankBatchSeqId());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String rsp) {
        // parsePayResult reads the result response, unlike parsePay, which the cancellation class
        // uses for the submission reply.
        ParserReceivable.parsePayResult(request.getNoteReceivableInfos(),rsp);
        return request.getNoteReceivableInfos();
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
