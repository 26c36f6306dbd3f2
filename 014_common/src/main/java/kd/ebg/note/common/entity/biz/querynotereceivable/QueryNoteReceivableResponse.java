/*
 * Returns its result as a NoteReceivableBody, the same type the matching query request carries, so
 * request and response bodies are read through the same accessors.
 */
package kd.ebg.note.common.entity.biz.querynotereceivable;

import java.io.Serializable;

import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableBody;

/**
 * 应收票据批次状态查询响应。
 */
public class QueryNoteReceivableResponse extends EBResponse implements Serializable {
    private NoteReceivableBody body;

    public NoteReceivableBody getBody() {
        return body;
    }

    public void setBody(NoteReceivableBody body) {
        this.body = body;
    }
}
