/*
 * A receivable-note bank service whose appendData hook is sent on to completeBusiImplInfo, so
 * implementers fill in each record in one place.
 */
package kd.ebg.note.business.noteReceivable.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public interface INoteReceivablePretreat extends IBankService<BankNoteReceivableRequest,
        EBBankNoteReceivableResponse, NoteReceivableInfo>, IBankServiceDesc {
    /**
     * The method returns nothing, so any completion has to be written onto the record that is
     * passed in.
     */
    public void completeBusiImplInfo(NoteReceivableInfo noteReceivableInfo);

    /**
     * This replaces IBankService's appendData so that every appended record goes to
     * completeBusiImplInfo.
     */
    @Override
    default void appendData(NoteReceivableInfo noteReceivableInfo){
        this.completeBusiImplInfo(noteReceivableInfo);
    }
}
