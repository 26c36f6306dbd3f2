/*
 * Exposes the payable and receivable note operations, both submission and query, through one
 * pattern: each method hands its request to the handler that EBServiceHandlerContainer selects for
 * that request, then casts the handler's generic result to that operation's response type.
 */
package kd.ebg.note.mservice;

import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableResponse;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableRequest;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableResponse;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableRequest;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableResponse;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableResponse;
import kd.ebg.note.mservice.api.EBAsyncService;
import kd.ebg.note.mservice.boot.handler.EBServiceHandlerContainer;

/**
* @description: 异步接口
*/
public class EBAsyncServiceImpl implements EBAsyncService {
    /**
     * The cast succeeds only when the selected handler returns a NotePayableResponse; any other
     * result type throws ClassCastException to the caller.
     */
    @Override
    public NotePayableResponse notePayable(NotePayableRequest request) {
        return (NotePayableResponse) EBServiceHandlerContainer.getHandlerEnhance(request).handle(request);
    }

    /**
     * Same dispatch as notePayable, with the query request deciding which handler runs and what it
     * returns.
     */
    @Override
    public QueryNotePayableResponse queryNotePayable(QueryNotePayableRequest request) {
        return (QueryNotePayableResponse) EBServiceHandlerContainer.getHandlerEnhance(request).handle(request);
    }

    @Override
    public NoteReceivableResponse noteReceivable(NoteReceivableRequest request) {
        return (NoteReceivableResponse) EBServiceHandlerContainer.getHandlerEnhance(request).handle(request);
    }

    @Override
    public QueryNoteReceivableResponse queryNoteReceivable(QueryNoteReceivableRequest request) {
        return (QueryNoteReceivableResponse) EBServiceHandlerContainer.getHandlerEnhance(request).handle(request);
    }
}
