/*
 * The query side of the receivable-note service. queryPay runs the same doBiz flow as the
 * service's main call.
 */
package kd.ebg.note.business.noteReceivable.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public interface IQueryNoteReceivable extends IBankService<BankNoteReceivableRequest,
        EBBankNoteReceivableResponse, NoteReceivableInfo>, IBankServiceDesc {

    /**
     * Only delegates to doBiz. An implementation such as AbstractQueryNoteReceivableImpl decides
     * there whether paging is used.
     */
    default EBBankNoteReceivableResponse queryPay(BankNoteReceivableRequest request) {
        return this.doBiz(request);
    }

    int getBatchSize();

}
