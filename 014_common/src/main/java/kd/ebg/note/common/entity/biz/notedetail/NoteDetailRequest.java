/*
 * Pairs the inherited EBRequest header with a NoteDetailRequestBody and a class-name string, all
 * held as plain fields with no checks.
 */
package kd.ebg.note.common.entity.biz.notedetail;

import java.io.Serializable;

import kd.ebg.egf.common.entity.base.EBRequest;

/**
 * 票据明细查询请求(queryNoteDetail)：header 继承自 EBRequest，body 为查询条件。
 * implClassName 由银行的预处理实现(INoteDetailPretreat)填入，指定要用的明细查询实现类。
 */
public class NoteDetailRequest extends EBRequest implements Serializable {
    private NoteDetailRequestBody body;
    /**
     * Stored as given and null is allowed; this class never resolves or loads the named class.
     */
    private String implClassName;

    public NoteDetailRequestBody getBody() {
        return body;
    }

    public void setBody(NoteDetailRequestBody body) {
        this.body = body;
    }

    public String getImplClassName() {
        return implClassName;
    }

    public void setImplClassName(String implClassName) {
        this.implClassName = implClassName;
    }
}
