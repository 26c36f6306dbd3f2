/*
 * Query counterpart of the code-less note-payable base. It gives the query interface the same
 * fixed answers: it matches every info, returns null from pack and parse, flags both as automatic
 * and takes the struct id from the business code.
 */
package kd.ebg.note.business.notePayable.atomic.codeless;

import java.util.List;

import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public abstract class CodeLessAbstractQueryNotePayableImpl extends AbstractQueryNotePayableImpl {

    @Override
    public boolean match(NotePayableInfo paymentInfos) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest bankRequest, String para) {
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankRequest, String sdkResponse) {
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

    @Override
    public String getStructIdPacker() {
        // Whatever getBizCode returns in the subclass is passed through unchanged as the packer
        // struct id.
        return this.getBizCode();
    }
}
