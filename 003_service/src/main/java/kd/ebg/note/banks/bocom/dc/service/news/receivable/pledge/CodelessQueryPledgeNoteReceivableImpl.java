/*
 * Reads the outcome of a pledge sent by `CodelessPledgeNoteReceivableImpl`. Both directions are
 * handed to the shared helpers: `pack` gives the request's full note list to
 * `BOCOM_DC_NotePacker.packQueryPay`, and `parse` gives the same list and the raw reply to
 * `BOCOM_DC_NoteParser.parseQueryPay`. The list is then returned as is, so any state the parser
 * sets on those notes is the result.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.pledge;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 质押结果查询
 *
 */
public class CodelessQueryPledgeNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessPledgeNoteReceivableImpl.class);

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        // The whole list goes to the packer, not just the first note. A batch size of one keeps
        // that list to a single note.
        return BOCOM_DC_NotePacker.packQueryPay(receivableInfos, "018000");
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        // The parser's return value is not used; results travel only through changes it makes to
        // the notes in the list.
        BOCOM_DC_NoteParser.parseQueryPay(receivableInfos,responseStr);
        return receivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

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
        return ResManager.loadKDString("质押结果查询","CodelessQueryPledgeNoteReceivableImpl_0",
                "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }
}
