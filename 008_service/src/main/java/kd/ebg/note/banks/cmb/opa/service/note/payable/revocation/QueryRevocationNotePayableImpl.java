/*
 * Fetches the bank's result for a payable-note revocation that was sent earlier. pack builds a
 * detail query from the first note's drawer account and bank batch sequence id, and doBiz posts it
 * through PostUtil. parse then has ParserPayable.parsePayResult fill in the request's own note
 * list, and that list is returned. Any exception from packing, sending or parsing is rethrown as a
 * service exception. RevocationNotePayableImpl names this class as its default query class.
 */
package kd.ebg.note.banks.cmb.opa.service.note.payable.revocation;

import java.util.List;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserPayable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.QueryResult;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryRevocationNotePayableImpl extends AbstractQueryNotePayableImpl {
    private final static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRevocationNotePayableImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        // The description is the bank's detail-query transaction name, which
        // QueryCancleNoteReceivableImpl uses as its biz code.
        return "biltrsdetailqry";
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Every note is accepted, so this query never filters by note attributes.
        return true;
    }

    public String pack(BankNotePayableRequest request, String pageTag) {
        NotePayableInfo[] infos = request.getNotePayableInfosAsArray();
        // Only element 0 is read. An empty request array throws here, and doBiz wraps that into a
        // service exception.
        return QueryResult.packQuery(infos[0].getDrawerAccNo(),infos[0].getBankBatchSeqId());
    }

    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        // The parser updates the note objects held by the request, so the caller receives the
        // request's notes with results filled in.
        ParserPayable.parsePayResult(infos,responseStr);
        return infos;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        try {
            String rqstStr = pack(request, null) ;
            String rspStr = PostUtil.sendMsg( rqstStr);
            List<NotePayableInfo> infos = parse(request, rspStr);
            return new EBBankNotePayableResponse( infos);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The form-encoded content type is set after the superclass has configured the factory.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
