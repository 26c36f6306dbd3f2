/*
 * Bank-side note-detail request: the inherited BankRequest data plus one mutable body that holds
 * the query criteria.
 */
package kd.ebg.note.business.noteDetail.bank;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

public class BankNoteDetailRequest extends BankRequest{
    BankNoteDetailRequestBody body;

    public BankNoteDetailRequestBody getBody() {
        return body;
    }

    public void setBody(BankNoteDetailRequestBody body) {
        this.body = body;
    }
}
