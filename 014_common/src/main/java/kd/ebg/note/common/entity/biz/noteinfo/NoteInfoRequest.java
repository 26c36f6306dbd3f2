/*
 * Extends EBRequest with one body field typed as the noteinfo DetailResponseBody, the same type
 * that NoteInfoResponse carries.
 */
package kd.ebg.note.common.entity.biz.noteinfo;

import java.io.Serializable;

import kd.ebg.egf.common.entity.base.EBRequest;

/**
 * 票据信息查询请求(queryNoteInfo)，body 中的每条明细是一张要查询的票。
 */
public class NoteInfoRequest extends EBRequest implements Serializable {
    private DetailResponseBody body;

    public DetailResponseBody getBody() {
        return body;
    }

    public void setBody(DetailResponseBody body) {
        this.body = body;
    }
}
