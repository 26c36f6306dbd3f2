/*
 * Configures a receivable-note operation through return values alone. QueryReceive is its query
 * class, every note matches, each batch holds one note, and the bank interval is zero. Packing and
 * parsing are flagged automatic under struct id DLFETGCS_R, while the class's own pack and parse
 * return null.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.receivable.cancle;

import java.util.List;

import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.QueryReceive;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class CodelessCancleNoteReceivableImpl extends AbstractNoteReceivableImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessCancleNoteReceivableImpl.class);
    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // One note per batch, as in the other receivable operations here; the payable revocation
        // class returns 0 instead.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryReceive.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Must stay equal to the value returned by getStructIdPacker.
        return "DLFETGCS_R";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Every note is accepted, and no field of noteReceivableInfo is examined.
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String pageTag) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String responseStr) {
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
        return "DLFETGCS_R";
    }
}
