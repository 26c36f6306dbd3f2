/*
 * Reuses the receivable batch type as its body, so the same class shapes both this query and
 * NoteReceivableRequest. The body stays null until setBody stores it.
 */
package kd.ebg.note.common.entity.biz.querynotereceivable;

import java.io.Serializable;

import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableBody;

/**
 * 应收票据批次状态查询请求，body 只用到批次号与 reserved1。
 */
public class QueryNoteReceivableRequest extends EBRequest implements Serializable {
    private NoteReceivableBody body;

    public NoteReceivableBody getBody() {
        return body;
    }

    public void setBody(NoteReceivableBody body) {
        this.body = body;
    }
}
