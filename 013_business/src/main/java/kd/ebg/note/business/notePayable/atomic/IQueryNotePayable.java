/*
 * Declares the payable-note query service: queryPay runs doBiz on the request, and implementations
 * give the query batch size. AbstractQueryNotePayableImpl supplies a doBiz with optional paging.
 */
package kd.ebg.note.business.notePayable.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public interface IQueryNotePayable extends IBankService<BankNotePayableRequest, EBBankNotePayableResponse, NotePayableInfo>, IBankServiceDesc {

    /**
     * 应付查询
     */
    default EBBankNotePayableResponse queryPay(BankNotePayableRequest bankNotePayableRequest) {
        // Querying adds nothing beyond doBiz, so paging and parsing come from the implementing
        // class.
        return doBiz(bankNotePayableRequest);
    }

    /**
     * 一次查询批次数量
     */
    int getBatchSize();
}
