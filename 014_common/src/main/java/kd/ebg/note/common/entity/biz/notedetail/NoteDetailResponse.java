/*
 * Adds a notedetail DetailResponseBody to the inherited EBResponse; the body reads null until
 * setBody is called.
 */
package kd.ebg.note.common.entity.biz.notedetail;

import java.io.Serializable;

import kd.ebg.egf.common.entity.base.EBResponse;

/**
 * 票据明细查询响应。
 */
public class NoteDetailResponse extends EBResponse implements Serializable {
    private DetailResponseBody body;

    public DetailResponseBody getBody() {
        return body;
    }

    public void setBody(DetailResponseBody body) {
        this.body = body;
    }
}
