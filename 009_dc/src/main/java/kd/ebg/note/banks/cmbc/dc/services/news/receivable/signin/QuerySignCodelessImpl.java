/*
 * Queries the result of a sign-in application and then adds the note's current status with a
 * second call to the bank. parserUtil first lets the base class turn the response into
 * NoteReceivableInfo entries. It then builds a status query from the first entry's drawer account,
 * bill number and start and end numbers, and sends it with doBussiness. The two parsed values are
 * stored as the note status and the circulation status.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmbc.dc.services.news.CodelessUtil;
import kd.ebg.note.business.noteReceivable.atomic.codeless.CodelessAbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * description: 签收申请查询
 **/
public class QuerySignCodelessImpl extends CodelessAbstractQueryNoteReceivableImpl {

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        // SignCodelessImpl points to this class as its default query class, so this code is used
        // to follow up sign-in submissions.
        return "B2eNbsComprehensiveQueryByTransId_S";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("签收同步", "QuerySignCodelessImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]);
    }

    @Override
    public String getSendMsg(String rqs) {
        return CodelessUtil.addAttributeToRoot(rqs, getBizCode());
    }

    @Override
    public List<NoteReceivableInfo> parserUtil(BankNoteReceivableRequest request, String responStr) throws Exception {

        List<NoteReceivableInfo> infos = super.parserUtil(request, responStr);
        // 查询票据状态
        NoteReceivableInfo info = infos.get(0);
        String query = CodelessUtil.pack4QueryStatus(info.getDrawerAccNo(), info.getBillNo(), info.getStartNo(), info.getEndNo());
        String res = doBussiness(query);
        // Index 0 goes to note status and index 1 to circulation status, so the parser's array
        // must hold at least two values.
        String[] status = CodelessUtil.parse4QueryStatus(res);
        info.setNoteStatus(status[0]);
        info.setCirStatus(status[1]);
        return infos;
    }


}
