/*
 * Carries a QueryNotePayableBody on an EBResponse; getBody returns null until setBody has stored a
 * body, and it returns that body itself.
 */
package kd.ebg.note.common.entity.biz.querynotepayable;

import java.io.Serializable;

import kd.ebg.egf.common.entity.base.EBResponse;

/**
 * 应付票据批次状态查询响应。
 */
public class QueryNotePayableResponse extends EBResponse implements Serializable {
    private QueryNotePayableBody body;

    public QueryNotePayableBody getBody() {
        return body;
    }

    public void setBody(QueryNotePayableBody body) {
        this.body = body;
    }
}
