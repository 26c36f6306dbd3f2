/*
 * Asks the bank for the outcome of an earlier presentation-for-payment request and records it on
 * the request's notes. doBiz builds the query with QueryResult from the first note's drawer
 * account and bank batch sequence id, sends it through PostUtil, and passes the reply to
 * ParserReceivable.parsePayResult before returning the same notes.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.payment;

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

public class QueryPaymentNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "biltrsdetailqry";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款申请查询", "QueryPaymentNoteReceivableImpl_0", "ebg-note-banks-cmb-opa", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // All notes are accepted; nothing is filtered before querying.
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo[] receivableInfos = request.getNoteReceivableInfosAsArray();
        // The batch sequence id is the value sent as cnlRef and cltRef in the payment request,
        // which ties this query to it. Only the first note is used.
        return QueryResult.packQuery(receivableInfos[0].getDrawerAccNo(),receivableInfos[0].getBankBatchSeqId());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        ParserReceivable.parsePayResult(request.getNoteReceivableInfos(), responseStr);
        // The returned list is the request's own list, read back after parsePayResult has run on
        // it.
        return request.getNoteReceivableInfos();

    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        try {
            // No page tag is passed and doBiz posts once, so a single response is all that is
            // read.
            String rqstStr = this.pack(request, null);
            String rspStr = PostUtil.sendMsg(rqstStr);
            List<NoteReceivableInfo> infos = this.parse(request, rspStr);
            return new EBBankNoteReceivableResponse(infos);
        } catch (Exception e) {
            // Packing, sending and parsing errors all surface as one service exception.
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
