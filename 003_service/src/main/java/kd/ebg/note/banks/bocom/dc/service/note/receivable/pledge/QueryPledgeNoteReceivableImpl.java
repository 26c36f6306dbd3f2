/*
 * Queries the result of a submitted pledge so that the provisional state set by
 * PledgeNoteReceivableImpl can be resolved. pack hands the whole list to
 * BOCOM_DC_NotePacker.packQueryPay with the query code 018000. parse passes the raw reply to
 * BOCOM_DC_NoteParser.parseQueryPay and returns the same list, so any state the list carries is
 * what that parser sets on those objects.
 */
package kd.ebg.note.banks.bocom.dc.service.note.receivable.pledge;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class QueryPledgeNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(PledgeNoteReceivableImpl.class);

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        return BOCOM_DC_NotePacker.packQueryPay(receivableInfos, "018000");
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        BOCOM_DC_NoteParser.parseQueryPay(receivableInfos, responseStr);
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

    /**
     * No business code of its own is returned here; the code 018000 appears only inside the packed
     * query.
     */
    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("质押结果查询", "QueryPledgeNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

}
