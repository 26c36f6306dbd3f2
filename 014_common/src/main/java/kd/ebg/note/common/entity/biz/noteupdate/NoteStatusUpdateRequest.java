/*
 * Wraps a NoteStatusUpdateBody in an EBRequest; the body is null until setBody stores it, and
 * getBody returns that same object.
 */
package kd.ebg.note.common.entity.biz.noteupdate;

import java.io.Serializable;

import kd.ebg.egf.common.entity.base.EBRequest;

/**
 * 票据状态人工修改请求(noteStatusUpdate)。
 */
public class NoteStatusUpdateRequest extends EBRequest implements Serializable {
    private NoteStatusUpdateBody body;

    public NoteStatusUpdateBody getBody() {
        return body;
    }

    public void setBody(NoteStatusUpdateBody body) {
        this.body = body;
    }
}
