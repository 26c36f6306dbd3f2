/*
 * Bank service contract for note-info queries. noteInfo simply delegates to doBiz, async returns
 * false by default, and every implementer must supply getBatchSize.
 */
package kd.ebg.note.business.noteinfo.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoRequest;
import kd.ebg.note.business.noteinfo.bank.EBBankNoteInfoResponse;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;

public interface INoteInfo extends IBankService<BankNoteInfoRequest, EBBankNoteInfoResponse, NoteInfoRequest>, IBankServiceDesc {
    default EBBankNoteInfoResponse noteInfo(BankNoteInfoRequest request){
        return doBiz(request);
    }

    default boolean async() {
        return false;
    }

    int getBatchSize();
}
