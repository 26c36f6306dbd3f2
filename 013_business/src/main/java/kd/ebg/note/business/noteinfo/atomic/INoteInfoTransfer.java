/*
 * Manual conversion pair: pack turns a request into the message text to send, and parse turns the
 * bank's reply text into a response.
 */
package kd.ebg.note.business.noteinfo.atomic;

import kd.ebg.note.business.noteinfo.bank.BankNoteInfoRequest;
import kd.ebg.note.business.noteinfo.bank.EBBankNoteInfoResponse;

public interface INoteInfoTransfer {
    String pack(BankNoteInfoRequest request);

    EBBankNoteInfoResponse parse(BankNoteInfoRequest request, String resp);

}
