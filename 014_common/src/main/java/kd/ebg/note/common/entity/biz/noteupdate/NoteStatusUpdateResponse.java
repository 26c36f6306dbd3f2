/*
 * Carries a NoteStatusUpdateBody on an EBResponse; getBody returns null until setBody stores a
 * body, and it returns that object without copying.
 */
package kd.ebg.note.common.entity.biz.noteupdate;

import java.io.Serializable;

import kd.ebg.egf.common.entity.base.EBResponse;

/**
 * 票据状态修改响应，body 即请求体，每条明细补上修改结果。
 */
public class NoteStatusUpdateResponse extends EBResponse implements Serializable {
    private NoteStatusUpdateBody body;

    public NoteStatusUpdateBody getBody() {
        return body;
    }

    public void setBody(NoteStatusUpdateBody body) {
        this.body = body;
    }
}
