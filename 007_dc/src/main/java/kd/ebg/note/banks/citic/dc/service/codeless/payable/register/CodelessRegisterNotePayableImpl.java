/*
 * Declares the register operation on a payable note under code DLFETREG, with one note per batch
 * and a bank interval of 0. Unlike the accept, cancel and receive classes, its query step is
 * CodelessQueryRegisterImpl rather than QueryPayable. match accepts every note, pack and parse
 * return null, and both auto flags return true.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.payable.register;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class CodelessRegisterNotePayableImpl extends AbstractNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessRegisterNotePayableImpl.class);


    @Override
    public int getBatchSize() {
        return 1;
    }

    /**
     * CodelessQueryRegisterImpl carries code DLFETSYN_REGISTER, separate from the DLFETSYN code of
     * QueryPayable.
     */
    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {

        return CodelessQueryRegisterImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "DLFETREG";
    }

    /**
     * Loaded through ResManager under key CodelessRegisterNotePayableImpl_0 in group
     * ebg-note-banks-citic-dc, with no format arguments.
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新电票出票", "CodelessRegisterNotePayableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayable) {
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
    public long getBankInterval() {
        return 0;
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
        return "DLFETREG";
    }
}
