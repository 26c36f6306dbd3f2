/*
 * Queries the outcome of an accept submission under business code 420105 and is the query class
 * named by the accept submit class. pack builds a query from the request's notes with an empty
 * second argument, and parse updates those same notes from the bank's reply. The packer and parser
 * are shared with the receive and cancel query classes, so only the description and the extra XML
 * step in parse differ here.
 */
package kd.ebg.note.banks.bocom.dc.service.news.payable.accept;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class CodelessQueryAcceptNotePayableImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "420105";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑查询","CodelessQueryAcceptNotePayableImpl_0","ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String s) {
        // The packer's second argument is an empty string, the same as in the other query classes.
        return BOCOM_DC_NotePacker.packQueryPayable(request.getNotePayableInfoList(),"");
    }



    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // The response is read into an XML root using the charset from the request context before
        // parsing; the parser below still takes the raw string, not this root.
        JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());

        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // Results are written into the request's note objects, which are then returned as they
        // are.
        BOCOM_DC_NoteParser.queryAcceptReceiveCancleParser(notePayableInfos,responseStr);
        return notePayableInfos;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }
}
