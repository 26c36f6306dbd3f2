/*
 * Bank-level note-info request that adds a BankNoteInfoBody to the common BankRequest; the body
 * stays null until setBody is called.
 */
package kd.ebg.note.business.noteinfo.bank;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

public class BankNoteInfoRequest extends BankRequest {
    BankNoteInfoBody body;

    public BankNoteInfoBody getBody() {
        return body;
    }

    public void setBody(BankNoteInfoBody body) {
        this.body = body;
    }
}
