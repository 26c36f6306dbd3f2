/*
 * Declares a preprocessing step that fills in business-class data on a NotePayableInfo before
 * payment handling. appendData defaults to that completion, so an implementation only needs
 * completeBusiImplInfo unless appending must do more.
 */
package kd.ebg.note.business.notePayable.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * @description 应付预处理
 **/
public interface INotePayablePretreat extends IBankService<BankNotePayableRequest, EBBankNotePayableResponse, NotePayableInfo>, IBankServiceDesc {

    /**
     * 业务类对象数据补全
     *
     * @param notePayableInfo
     */
    void completeBusiImplInfo(NotePayableInfo notePayableInfo);

    /**
     * 追加数据，默认即补全业务类对象数据
     */
    default void appendData(NotePayableInfo notePayableInfo) {
        // Default appending is only the completion step, applied in place to the given object.
        completeBusiImplInfo(notePayableInfo);
    }

}
