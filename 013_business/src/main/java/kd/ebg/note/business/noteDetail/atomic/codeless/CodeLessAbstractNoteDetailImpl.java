/*
 * Base for note-detail implementations with no hand-written message handling: it accepts every
 * request, returns null from pack and parse, and reports both the packer and the parser as
 * automatic, taking the packer struct id from the biz code.
 */
package kd.ebg.note.business.noteDetail.atomic.codeless;

import java.util.List;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public abstract class CodeLessAbstractNoteDetailImpl extends AbstractNoteDetailImpl {

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        // No condition is checked, so any request qualifies; a subclass that must filter requests
        // has to override this.
        return true;
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        return null;
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        return null;
    }

    @Override
    public boolean isPackerAuto() {
        return true;
    }

    @Override
    public boolean isParserAuto() {
        return true;
    }

    /**
     * As in the payable and receivable codeless bases, the packer struct id is the biz code.
     */
    @Override
    public String getStructIdPacker() {
        return this.getBizCode();
    }
}
