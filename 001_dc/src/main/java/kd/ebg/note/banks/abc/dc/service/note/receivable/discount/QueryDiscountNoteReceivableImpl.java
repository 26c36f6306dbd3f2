/*
 * Checks the status of a submitted discount by bill number and writes the result onto the
 * request's notes. pack delegates to CommQueryParser.packQueryPayUseBillNo. parse runs
 * QueryNoteStatusParser.parseQueryPay with five success codes and no failure codes. If the first
 * note is still not final afterwards, parse sets it to submitted when the note status is 110101,
 * or to unknown otherwise.
 */
package kd.ebg.note.banks.abc.dc.service.note.receivable.discount;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.abc.dc.service.CommQueryParser;
import kd.ebg.note.banks.abc.dc.service.QueryNoteStatusParser;
import kd.ebg.note.banks.abc.dc.utils.NoteReceivableBusinessUtils;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

/** 票据收款--贴现申请查询
 */
public class QueryDiscountNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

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
        return ResManager.loadKDString("贴现申请查询","QueryDiscountNoteReceivableImpl_0","ebg-note-banks-abc-dc",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        return CommQueryParser.packQueryPayUseBillNo(request.getNoteReceivableInfos());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // These note status codes count as success. The empty failure list means no code is mapped
        // to failure by this query.
        String[] bankSuccCodes8 = {"130206", "130106", "130105", "110106", "110105"};
        String[] bankFailCodes8 = new String[0];

        QueryNoteStatusParser.parseQueryPay(noteReceivableInfos, responseStr, bankSuccCodes8, bankFailCodes8);
        // Because && binds tighter than ||, this reads as: status is null, or it is neither
        // SUCCESS nor FAIL. Only the first note is inspected.
        if (null == (noteReceivableInfos.get(0)).getStatus()
                || PaymentState.SUCCESS.getId() != (noteReceivableInfos.get(0)).getStatus()
                && PaymentState.FAIL.getId() != (noteReceivableInfos.get(0)).getStatus()) {
                // Code 110101 sets SUBMITED with that code. Any other code sets UNKNOWN with an
                // empty code and asks for a manual check.
                if("110101".equals(noteReceivableInfos.get(0).getNoteStatus())){
                    NoteReceivableBusinessUtils.setNoteBusinessStatus(noteReceivableInfos, PaymentState.SUBMITED,
                        "110101",
                        ResManager.loadKDString("买断式贴现待签收","QueryDiscountNoteReceivableImpl_1","ebg-note-banks-abc-dc",new Object[0]));
                }else {
                    NoteReceivableBusinessUtils.setNoteBusinessStatus(noteReceivableInfos,
                        PaymentState.UNKNOWN,
                        "", ResManager.loadKDString("请人工确认票据状态","QueryDiscountNoteReceivableImpl_2","ebg-note-banks-abc-dc",new Object[0]));
                }
        }

        // The notes are updated in place and returned as the same list.
        return noteReceivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
