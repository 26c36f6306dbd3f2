/*
 * Bank-side service contract for note detail queries. detail forwards the bank request to doBiz
 * from the implementing class, and async reports false unless it is overridden.
 */
package kd.ebg.note.business.noteDetail.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public interface INoteDetail  extends IBankService<BankNoteDetailRequest, EBBankDetailResponse, NoteDetailRequest>, IBankServiceDesc {

    default EBBankDetailResponse detail(BankNoteDetailRequest bankRequest){
        return doBiz(bankRequest);
    }

    default boolean async(){
        return false;
    }

}
