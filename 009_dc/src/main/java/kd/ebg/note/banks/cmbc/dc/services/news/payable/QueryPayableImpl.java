/*
 * Queries the transaction status of a payable note and enriches the parsed result with its current
 * note status and circulation status. getBatchSize returns 1, so each request carries one note.
 * That is why parserUtil updates only the first info returned by the base parser, then issues a
 * second status query for it.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.payable;

import java.util.List;

import kd.ebg.note.banks.cmbc.dc.services.news.CodelessUtil;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryPayableImpl extends CodeLessAbstractQueryNotePayableImpl {
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "devA";
    }

    @Override
    public String getBizCode() {
        return "B2eNbsQryDraftTransStatus";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public List<NotePayableInfo> parserUtil(BankNotePayableRequest notePayableRequest, String resStr) {
        List<NotePayableInfo> infos = super.parserUtil(notePayableRequest, resStr);
        NotePayableInfo info = infos.get(0);
        String query = CodelessUtil.pack4QueryStatus(info.getDrawerAccNo(), info.getBillNo(), info.getStartNo(), info.getEndNo());
        // A second bank round trip built from the parsed info's drawer account, bill number, start
        // number and end number. parse4QueryStatus splits its reply into an array: index 0 holds
        // the note status and index 1 the circulation status.
        String res = doBussiness(query);
        String[] status = CodelessUtil.parse4QueryStatus(res);
        info.setNoteStatus(status[0]);
        info.setCirStatus(status[1]);
        return infos;
    }

    @Override
    public String getSendMsg(String paramXML) {
        return CodelessUtil.addAttributeToRoot(paramXML, this.getBizCode());
    }
}
