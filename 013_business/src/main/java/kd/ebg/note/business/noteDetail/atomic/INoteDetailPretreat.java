/*
 * Pre-processing contract for a detail query. By default appendData just calls
 * completeBusiImplInfo, which fills in the implementation class name on the incoming request.
 */
package kd.ebg.note.business.noteDetail.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public interface INoteDetailPretreat extends IBankService<BankNoteDetailRequest, EBBankDetailResponse, NoteDetailRequest>, IBankServiceDesc {


    /**
     * AbstractNoteDetailPretreatImpl implements this by choosing the class from the sub-business
     * type.
     */
    void completeBusiImplInfo(NoteDetailRequest noteDetailRequest);

    default void appendData(NoteDetailRequest noteDetailRequest) {
        this.completeBusiImplInfo(noteDetailRequest);
    }

}
