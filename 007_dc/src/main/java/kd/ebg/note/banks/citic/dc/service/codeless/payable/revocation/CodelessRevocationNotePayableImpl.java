/*
 * Declares a payable-note operation entirely through the values its overrides return. Its results
 * are queried through QueryPayable, and match accepts every payable note. Packing and parsing are
 * both flagged automatic, with DLFETWYT given as the packer struct id. The class's own pack and
 * parse bodies return null.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.payable.revocation;

import java.util.List;

import kd.ebg.note.banks.citic.dc.service.codeless.payable.QueryPayable;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class CodelessRevocationNotePayableImpl extends AbstractNotePayableImpl {
    @Override
    public long getBankInterval() {
        // Returns a zero bank interval. getBatchSize below also returns zero, while each
        // receivable operation in this package tree returns 1.
        return 0;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryPayable.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // getStructIdPacker returns the same code, so a change to one should be made to the other
        // as well.
        return "DLFETWYT";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Accepts any payable note without reading a single field of it.
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String pageTag) {
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String responseStr) {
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
        return "DLFETWYT";
    }
}
