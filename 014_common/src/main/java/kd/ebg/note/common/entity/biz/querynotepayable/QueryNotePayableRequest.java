/*
 * Wraps a QueryNotePayableBody in an EBRequest; the body is null until setBody stores it, and the
 * setter keeps the given object itself.
 */
package kd.ebg.note.common.entity.biz.querynotepayable;

import java.io.Serializable;

import kd.ebg.egf.common.entity.base.EBRequest;

/**
 * 应付票据批次状态查询请求。
 */
public class QueryNotePayableRequest extends EBRequest implements Serializable {
    private QueryNotePayableBody body;

    public QueryNotePayableBody getBody() {
        return body;
    }

    public void setBody(QueryNotePayableBody body) {
        this.body = body;
    }
}
