/*
 * Acts as the query class for the receivable operations: the cancel, discount, endorse, payment
 * and pledge classes all return QueryReceive from defaultQueryClass. Packing and parsing are
 * flagged automatic under struct id DLFETSYN_R, and the class's own pack and parse return null.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.receivable;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * @describe 查询应收数据
 */
public class QueryReceive extends AbstractQueryNoteReceivableImpl {
    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String pageTag) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String responseStr) {
        return null;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String getDeveloper() {
        return "developer";
    }

    @Override
    public String getBizCode() {
        // Holds the same value as getStructIdPacker, so the two must change together.
        return "DLFETSYN_R";
    }

    @Override
    public String getBizDesc() {
        // The text is loaded as a localized resource under key QueryReceive_0 in the
        // ebg-note-banks-citic-dc set.
        return ResManager.loadKDString("新电票应收同步","QueryReceive_0","ebg-note-banks-citic-dc");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Returns false for every receivable note, whereas each operation class that names this
        // query returns true from match.
        return false;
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
        return "DLFETSYN_R";
    }
}
