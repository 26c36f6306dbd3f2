/*
 * Note-info response that adds a BankNoteInfoBody to the common EBBankResponse; the body stays
 * null until setBody is called.
 */
package kd.ebg.note.business.noteinfo.bank;

import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

public class EBBankNoteInfoResponse extends EBBankResponse {
    BankNoteInfoBody body;

    public BankNoteInfoBody getBody() {
        return body;
    }

    public void setBody(BankNoteInfoBody body) {
        this.body = body;
    }
}
