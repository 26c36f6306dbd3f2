/*
 * Queries the bank for the result of an earlier note sign-in and writes that result onto the
 * request's receivable records. The request is built from the first record's drawer account and
 * bank batch sequence id, sent with PostUtil, and the reply is handed to
 * ParserReceivable.parsePayResult. The records returned are the request's own list.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.signin;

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

/**
 * @desc 查询签收操作结果
 */
public class QuerySigninNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("\u7b7e\u6536\u64cd\u4f5c\u8bb0\u5f55\u67e5\u8be2","QuerySigninNoteReceivableImpl_0","ebg-note-banks-cmb-opa",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest noteReceivableRequest) {
        try {
            // pack
            String req = pack(noteReceivableRequest, null);
            // post
            String rs = PostUtil.sendMsg(req);
            // parse
            List<NoteReceivableInfo> list = parse(noteReceivableRequest, rs);
            return new EBBankNoteReceivableResponse(list);
        } catch (Exception e) {
            // Any failure in packing, sending or parsing, including an empty record array, reaches
            // the caller as a single service exception.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        super.configFactory(connectionFactory);
        // The header is set after the parent configuration, so every query is posted as
        // form-encoded.
        connectionFactory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    public int getBatchSize() {
        return 0;
    }

    /**
     * Precondition: the request holds at least one record. Only index 0 is read, so any other
     * records in the request add nothing to the query.
     */
    public String pack(BankNoteReceivableRequest noteReceivableRequest, String otherInfo) {
        NoteReceivableInfo[] param = noteReceivableRequest.getNoteReceivableInfosAsArray();
        return QueryResult.packQuery(param[0].getDrawerAccNo(),param[0].getBankBatchSeqId());
    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest noteReceivableRequest, String msg) {
        ParserReceivable.parsePayResult(noteReceivableRequest.getNoteReceivableInfos(),msg);
        // No new list is built from msg. The caller gets the same record objects the request
        // already held, with whatever parsePayResult recorded on them.
        return noteReceivableRequest.getNoteReceivableInfos();
    }
}
