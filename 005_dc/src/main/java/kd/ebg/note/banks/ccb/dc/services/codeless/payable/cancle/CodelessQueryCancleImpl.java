/*
 * Configures the status query for codeless cancellation as an AbstractQueryNotePayableImpl with
 * automatic packing and parsing under packer struct id 6WH241; pack, parse and the descriptive
 * getters return null and the batch size is 0.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.payable.cancle;

import java.util.List;

import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class CodelessQueryCancleImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String s) {
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String s) {
        return null;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Accepting every record is the opposite of CodelessCanclePayableImpl.match, which accepts
        // none.
        return true;
    }

    @Override
    public String getStructIdPacker() {
        // Differs from the submit task's 6WH213, so submit and query use separate struct ids.
        return "6WH241";
    }

    @Override
    public boolean isParserAuto() {
        return true;
    }

    @Override
    public boolean isPackerAuto() {
        return true;
    }
}
