/*
 * Queries the result of a payment presentment. pack delegates to BOCOM_DC_NotePacker.packQueryPay
 * with the request's infos and the literal "020000". parse passes the raw response to
 * BOCOM_DC_NoteParser.parseQueryPay and returns the same list it was given.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class CodelessQueryPaymentNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    /**
     * 开发者
     */
    @Override
    public String getDeveloper() {
        return "";
    }

    /**
     * 定义交易码
     */
    @Override
    public String getBizCode() {
        // Shares business code 420105 with the endorsement query; the two differ in how pack
        // builds the message.
        return "420105";
    }

    /**
     * 交易码描述，用于前端显示，信息维护
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款申请查询","CodelessQueryPaymentNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        // The whole info list is passed, not only the first entry, and "020000" is handed over
        // unchanged.
        return BOCOM_DC_NotePacker.packQueryPay(request.getNoteReceivableInfos(), "020000");
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        BOCOM_DC_NoteParser.parseQueryPay(infos, responseStr);
        return infos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
