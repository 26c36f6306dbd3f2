/*
 * Conversion hooks used when structure-driven packing or parsing is off: pack builds the bank
 * message for a request and page tag, and parse turns a reply into Detail records.
 */
package kd.ebg.note.business.noteDetail.atomic;

import java.util.List;

import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;

public interface INoteDetailTransfer {
    String pack(BankNoteDetailRequest noteDetailRequest, String pageTag);


    List<Detail> parse(BankNoteDetailRequest noteDetailRequest, String response);

}
