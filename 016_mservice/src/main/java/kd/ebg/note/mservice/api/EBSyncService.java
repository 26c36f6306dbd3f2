/*
 * Declares the synchronous note operations: note detail and note info queries and note status
 * updates, each going from a typed request to a typed response. It also declares noteService,
 * which takes and returns a plain String.
 */
package kd.ebg.note.mservice.api;

import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailResponse;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoResponse;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusUpdateRequest;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusUpdateResponse;

/**
 * 同步接口
 */
public interface EBSyncService {

    NoteDetailResponse queryNoteDetail(NoteDetailRequest request);

    NoteInfoResponse queryNoteInfo(NoteInfoRequest request);

    NoteStatusUpdateResponse noteStatusUpdate(NoteStatusUpdateRequest request);

    String noteService(String request);
}
