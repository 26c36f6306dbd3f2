/*
 * Synchronizes receivable-note transactions and then adds the note's current status. parserUtil
 * first lets the base class parse the transaction query response. It then sends a second query for
 * the first parsed note and copies the returned note status and circulation status onto it.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.receivable;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmbc.dc.services.news.CodelessUtil;
import kd.ebg.note.business.noteReceivable.atomic.codeless.CodelessAbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class QueryReceiveCodelessImpl extends CodelessAbstractQueryNoteReceivableImpl {
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "jdoe";
    }

    @Override
    public String getBizCode() {
        return "B2eNbsComprehensiveQueryByTransId_R";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收交易同步","QueryReceiveCodelessImpl_0", "ebg-note-banks-cmbc-dc");
    }

    @Override
    public String getSendMsg(String rqs) {
        return CodelessUtil.addAttributeToRoot(rqs, getBizCode());
    }

    /**
     * The status query is built from the first note's drawer account, bill number and start and
     * end numbers. status[0] becomes the note status and status[1] the circulation status. Only
     * the first element is updated, which matches the batch size of one.
     */
    @Override
    public List<NoteReceivableInfo> parserUtil(BankNoteReceivableRequest request, String responStr) throws Exception {
        List<NoteReceivableInfo> infos = super.parserUtil(request, responStr);

        NoteReceivableInfo info = infos.get(0);
        String query = CodelessUtil.pack4QueryStatus(info.getDrawerAccNo(), info.getBillNo(), info.getStartNo(), info.getEndNo());

        String res = doBussiness(query);
        String[] status = CodelessUtil.parse4QueryStatus(res);

        info.setNoteStatus(status[0]);
        info.setCirStatus(status[1]);

        return infos;
    }
}
