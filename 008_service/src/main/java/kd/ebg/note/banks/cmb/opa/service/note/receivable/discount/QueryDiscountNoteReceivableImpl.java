/*
 * Asks the bank for the result of a discount submission and writes that result onto the request's
 * notes. doBiz runs pack, PostUtil.sendMsg and parse in order and rewraps any exception as a
 * service exception. pack builds the query through QueryResult.packQuery from the first note's
 * drawer account and bank batch sequence id, the same id DiscountNoteReceivableImpl sent as
 * cnlRef.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.discount;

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

public class QueryDiscountNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "biltrsdetailqry";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("贴现申请查询","QueryDiscountNoteReceivableImpl_0","ebg-note-banks-cmb-opa", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Matches the header set by the submitting class, applied after the parent configuration.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        try {
            String rqstStr = pack(request, null);
            String rspStr = PostUtil.sendMsg(rqstStr);
            List<NoteReceivableInfo> infos = parse(request, rspStr);
            return new EBBankNoteReceivableResponse(infos);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public String pack(BankNoteReceivableRequest request, String pageTag) {

        // Only the first note is used; an empty request fails at index 0, and doBiz wraps that
        // failure.
        NoteReceivableInfo[] receivableInfos = request.getNoteReceivableInfosAsArray();

        return QueryResult.packQuery(receivableInfos[0].getDrawerAccNo(),
                receivableInfos[0].getBankBatchSeqId());
    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String rsp) {
        // parsePayResult gets the request's own list, and the same list is returned, so callers
        // see whatever it changed on those note objects.
        ParserReceivable.parsePayResult(request.getNoteReceivableInfos(), rsp);
        return request.getNoteReceivableInfos();
    }

    public int getBatchSize() {
        return 0;
    }
}
