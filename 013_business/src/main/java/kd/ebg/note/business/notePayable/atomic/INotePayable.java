/*
 * Declares the payable-note payment service. pay hands the request to doBiz from IBankService, and
 * implementations supply a per-call batch limit and the IQueryNotePayable class used by default to
 * query results.
 */
package kd.ebg.note.business.notePayable.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * @description 应付接口定义
 **/
public interface INotePayable extends IBankService<BankNotePayableRequest, EBBankNotePayableResponse, NotePayableInfo>, IBankServiceDesc {
    /**
     * 支付接口
     */
    default EBBankNotePayableResponse pay(BankNotePayableRequest notePayableRequest) {
        // Payment adds no steps of its own; it is doBiz on the same request.
        return doBiz(notePayableRequest);
    }

    /**
     * 一次支付批次数量限制
     */
    int getBatchSize();

    /**
     * 默认的查询类
     */
    Class<? extends IQueryNotePayable> defaultQueryClass();
}
