/*
 * Configures the codeless payable-note cancellation task as an AbstractNotePayableImpl whose
 * packing and parsing are flagged automatic, with packer struct id 6WH213. The pack and parse
 * hooks here return null, and results are followed up through CodelessQueryCancleImpl. No business
 * code, description or developer is reported, and match returns false for every record.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.payable.cancle;

import java.util.List;

import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class CodelessCanclePayableImpl extends AbstractNotePayableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return CodelessQueryCancleImpl.class;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String s) {
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String s) {
        return null;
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
        // The paired query class's match, by contrast, returns true.
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public String getStructIdPacker() {
        // Only a packer struct id is set here; the paired query uses 6WH241.
        return "6WH213";
    }

    @Override
    public boolean isPackerAuto() {
        return true;
    }

    @Override
    public boolean isParserAuto() {
        return true;
    }
}
