/*
 * Checks the status of an endorsement by bill number. pack delegates to
 * CommQueryParser.packQueryPayUseBillNo. parse runs QueryNoteStatusParser.parseQueryPay with empty
 * success and failure code lists. If the first note is still not final and its note status is
 * 100006, parse then calls QueryNoteStatusUtils.setNoteStatus with business type "10".
 */
package kd.ebg.note.banks.abc.dc.service.note.receivable.endorse;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.abc.dc.service.CommQueryParser;
import kd.ebg.note.banks.abc.dc.service.QueryNoteStatusParser;
import kd.ebg.note.banks.abc.dc.service.QueryNoteStatusUtils;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**背书转让申请查询
 */
public class QueryEndorseNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("背书转让查询","QueryEndorseNoteReceivableImpl_0","ebg-note-banks-abc-dc",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        // The query is keyed by the bill numbers of the notes, like the other queries of this bank.
        return CommQueryParser.packQueryPayUseBillNo(request.getNoteReceivableInfos());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // Both code lists are empty, so no note status code is treated as success or failure here.
        String[] bankSuccCodes5 = new String[0];
        String[] bankFailCodes5 = new String[0];

        QueryNoteStatusParser.parseQueryPay(noteReceivableInfos, responseStr, bankSuccCodes5, bankFailCodes5);

        // && binds tighter than ||: the status is null or neither SUCCESS nor FAIL, and in
        // addition the first note's status code is 100006.
        if (
                (null == (noteReceivableInfos.get(0)).getStatus() || PaymentState.SUCCESS.getId() != (noteReceivableInfos.get(0)).getStatus() && PaymentState.FAIL.getId() != (noteReceivableInfos.get(0)).getStatus())
                        &&
                        "100006".equals(noteReceivableInfos.get(0).getNoteStatus())) {
            // The business type "10" is passed to setNoteStatus to set the status of all the
            // request's notes.
            String bizType = "10";
            QueryNoteStatusUtils.setNoteStatus(noteReceivableInfos, bizType);
        }

        return noteReceivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
