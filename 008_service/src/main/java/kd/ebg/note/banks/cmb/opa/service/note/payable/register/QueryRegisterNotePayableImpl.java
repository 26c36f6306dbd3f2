/*
 * Queries the bank for the result of a note-issue request and writes that result onto the
 * request's own note entries. doBiz runs pack, sends the text through PostUtil.sendMsg, runs parse
 * and wraps the list in a response; any exception is rethrown as a service exception. The query is
 * keyed only by the request's account number and bank batch sequence id, and the pageTag argument
 * is never read.
 */
package kd.ebg.note.banks.cmb.opa.service.note.payable.register;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserPayable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.QueryResult;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {

    public String getDeveloper() {
        return "ebgdev";
    }

    public String getBizCode() {
        return "biltrsdetailqry";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("出票查询","QueryRegisterNotePayableImpl_0","ebg-note-banks-cmb-opa",new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory); //调用父类的configFactory
        // Set after the parent's configuration, so requests from this class go out
        // form-urlencoded.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Accepts every note entry, so this query applies to all of them.
        return true;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        try {
            String rqstStr = pack(request, null);
            String rspStr = PostUtil.sendMsg(rqstStr);
            List<NotePayableInfo> infos = parse(request, rspStr);
            return new EBBankNotePayableResponse(infos);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
    /**
     * 组银行报文
     */
    public String pack(BankNotePayableRequest request, String pageTag) {
        return QueryResult.packQuery(request.getAcnt().getAccNo(),request.getBankBatchSeqID());
    }

    /**
     * 解析银行返回报文
     */
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // parsePayResult is called for its effect on the passed list, and that same list is
        // returned, so the response carries the request's own objects.
        ParserPayable.parsePayResult(request.getNotePayableInfoList(), responseStr);
        return request.getNotePayableInfoList();
    }

    public int getBatchSize() {
        return 0;
    }

}
