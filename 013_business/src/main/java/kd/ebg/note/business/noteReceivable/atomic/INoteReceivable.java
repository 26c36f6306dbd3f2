/*
 * Declares the main bank service contract for receivable notes: pay runs doBiz, and each
 * implementation gives a batch size and the query class that goes with it.
 */
package kd.ebg.note.business.noteReceivable.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public interface INoteReceivable extends IBankService<BankNoteReceivableRequest,
        EBBankNoteReceivableResponse, NoteReceivableInfo>, IBankServiceDesc {

    /**
     * This has the same effect as calling doBiz directly.
     */
    default EBBankNoteReceivableResponse pay(BankNoteReceivableRequest request) {
        return this.doBiz(request);
    }

    int getBatchSize();

    /**
     * Names the IQueryNoteReceivable implementation that is used by default alongside this
     * service.
     */
    Class<? extends IQueryNoteReceivable> defaultQueryClass();
}
