/*
 * Wraps one NotePayableBody in an EBRequest; the body is null until setBody is called, and the
 * setter stores the very object it is given.
 */
package kd.ebg.note.common.entity.biz.notepayable;

import java.io.Serializable;

import kd.ebg.egf.common.entity.base.EBRequest;

/**
 * 应付票据业务请求(出票登记、承兑、收票、撤票等)。
 */
public class NotePayableRequest extends EBRequest implements Serializable {
    private NotePayableBody body;

    public NotePayableBody getBody() {
        return body;
    }

    public void setBody(NotePayableBody body) {
        this.body = body;
    }
}
