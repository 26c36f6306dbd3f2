/*
 * Declares the accept operation on a payable note under code DLFETCDS, with one note per batch and
 * a bank interval of 0. Its query step is QueryPayable, named by defaultQueryClass. match accepts
 * every NotePayableInfo, pack and parse return null, and both auto flags return true.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.payable.accept;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.QueryPayable;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class CodelessAcceptNotePayableImpl extends AbstractNotePayableImpl {

    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    /**
     * QueryPayable is shared with the cancel and receive operations and carries code DLFETSYN, not
     * this class's code.
     */
    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryPayable.class;
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "DLFETCDS";
    }

    /**
     * Loaded through ResManager under key CodelessAcceptNotePayableImpl_0 in group
     * ebg-note-banks-citic-dc, with no format arguments.
     */
    public String getBizDesc() {
        return ResManager.loadKDString("新电票提示承兑", "CodelessAcceptNotePayableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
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
     * Returns the same value as getBizCode.
     */
    public String getStructIdPacker() {
        return "DLFETCDS";
    }


}
