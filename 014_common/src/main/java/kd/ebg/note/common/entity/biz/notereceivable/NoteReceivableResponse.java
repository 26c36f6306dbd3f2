/*
 * Carries a NoteReceivableBody on an EBResponse; getBody returns null until setBody has run, and
 * it returns the stored object itself.
 */
package kd.ebg.note.common.entity.biz.notereceivable;

import java.io.Serializable;

import kd.ebg.egf.common.entity.base.EBResponse;

/**
 * 应收票据业务响应。
 */
public class NoteReceivableResponse extends EBResponse implements Serializable {
    private NoteReceivableBody body;

    public NoteReceivableBody getBody() {
        return body;
    }

    public void setBody(NoteReceivableBody body) {
        this.body = body;
    }
}
