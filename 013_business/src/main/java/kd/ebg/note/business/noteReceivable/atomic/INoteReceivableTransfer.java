/*
 * A hand-written request builder and reply reader, used when the codeless auto path is turned off.
 */
package kd.ebg.note.business.noteReceivable.atomic;

import java.util.List;

import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public interface INoteReceivableTransfer {

    /**
     * pageTag is null when called from the single-request flow and holds the current page tag in
     * the paged flow.
     */
    public String pack(BankNoteReceivableRequest request, String pageTag);

    /**
     * responStr has already been through getReceiveMsg before it arrives here.
     */
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responStr);

}
