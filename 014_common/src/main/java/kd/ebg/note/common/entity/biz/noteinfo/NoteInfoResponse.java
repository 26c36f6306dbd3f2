/*
 * Extends EBResponse with a noteinfo DetailResponseBody, the type the matching request also uses;
 * it reads null until set.
 */
package kd.ebg.note.common.entity.biz.noteinfo;

import java.io.Serializable;

import kd.ebg.egf.common.entity.base.EBResponse;

/**
 * 票据信息查询响应。
 */
public class NoteInfoResponse extends EBResponse implements Serializable {
    private DetailResponseBody body;

    public DetailResponseBody getBody() {
        return body;
    }

    public void setBody(DetailResponseBody body) {
        this.body = body;
    }
}
