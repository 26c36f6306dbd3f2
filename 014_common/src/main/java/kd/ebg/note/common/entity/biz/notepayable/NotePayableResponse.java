/*
 * Carries a NotePayableBody on an EBResponse; getBody returns null until setBody has stored a
 * body, and it returns that same object rather than a copy.
 */
package kd.ebg.note.common.entity.biz.notepayable;

import java.io.Serializable;

import kd.ebg.egf.common.entity.base.EBResponse;

/**
 * 应付票据业务响应。
 */
public class NotePayableResponse extends EBResponse implements Serializable {
    private NotePayableBody body;

    public NotePayableBody getBody() {
        return body;
    }

    public void setBody(NotePayableBody body) {
        this.body = body;
    }
}
