/*
 * Queries the result of a payable-note cancellation. pack calls QueryResult.packQuery with the
 * drawer account and the bank batch sequence id, which is the cnlRef sent by
 * CancleNotePayableImpl. doBiz posts the request with PostUtil.sendMsg, and parse lets
 * ParserPayable.parsePayResult write the status into the request's info objects.
 */
package kd.ebg.note.banks.cmb.opa.service.note.payable.cancle;

import java.util.List;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserPayable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.QueryResult;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryCancleNotePayableImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "biltrsdetailqry";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        // With a batch size of one, the first info is the only note in the request.
        NotePayableInfo[] infos = request.getNotePayableInfosAsArray();

        return QueryResult.packQuery(infos[0].getDrawerAccNo(), infos[0].getBankBatchSeqId());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // The returned list is the request's own list, updated in place by parsePayResult.
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        ParserPayable.parsePayResult(infos, responseStr);
        return infos;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        // Any exception from packing, sending or parsing is rethrown through
        // EBExceiptionUtil.serviceException.
        try {
            String rqstStr = pack(request, null);
            String rspStr = PostUtil.sendMsg(rqstStr);
            List<NotePayableInfo> infos = parse(request, rspStr);
            return new EBBankNotePayableResponse(infos);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The form-urlencoded content type matches the header used by the cancel request.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }
}
