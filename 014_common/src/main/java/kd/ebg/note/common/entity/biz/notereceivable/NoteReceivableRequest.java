/*
 * Wraps one NoteReceivableBody in an EBRequest; the body is null until setBody stores it, and the
 * same object is returned, not a copy.
 */
package kd.ebg.note.common.entity.biz.notereceivable;

import java.io.Serializable;

import kd.ebg.egf.common.entity.base.EBRequest;

/**
 * 应收票据业务请求(提示付款、背书、贴现、签收、质押等)。
 */
public class NoteReceivableRequest extends EBRequest implements Serializable {
    private NoteReceivableBody body;

    public NoteReceivableBody getBody() {
        return body;
    }

    public void setBody(NoteReceivableBody body) {
        this.body = body;
    }
}
