/*
 * Declares the asynchronous note operations: submitting a payable or receivable batch, and
 * querying each kind. Every call takes a typed request and returns the matching typed response.
 * Submissions and queries come in pairs, one pair for each note kind.
 */
package kd.ebg.note.mservice.api;

import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableResponse;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableRequest;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableResponse;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableRequest;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableResponse;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableResponse;

/**
 * 异步接口
 */
public interface EBAsyncService {

    NotePayableResponse notePayable(NotePayableRequest request);

    QueryNotePayableResponse queryNotePayable(QueryNotePayableRequest request);

    NoteReceivableResponse noteReceivable(NoteReceivableRequest request);

    QueryNoteReceivableResponse queryNoteReceivable(QueryNoteReceivableRequest request);
}
