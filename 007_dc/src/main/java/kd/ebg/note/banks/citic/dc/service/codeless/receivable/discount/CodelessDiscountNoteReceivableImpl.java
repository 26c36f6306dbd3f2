/*
 * Sets up a receivable-note operation through its overrides. Queries go through QueryReceive, each
 * batch carries one note, no bank interval is set, and every note matches. Packing and parsing are
 * flagged automatic under struct id DLFETDFS, and the class's own pack and parse return null.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.receivable.discount;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.QueryReceive;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * @describe 贴现
 */
public class CodelessDiscountNoteReceivableImpl extends AbstractNoteReceivableImpl {
    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryReceive.class;
    }

    @Override
    public String getDeveloper() {
        // Returns "developer", as QueryReceive does; the other operation classes return an empty
        // string here.
        return "developer";
    }

    @Override
    public String getBizCode() {
        return "DLFETDFS";
    }

    @Override
    public String getBizDesc() {
        // The description is a localized resource under key CodelessDiscountNoteReceivableImpl_0.
        // Every other operation class in these files returns an empty description.
        return ResManager.loadKDString("新电票贴现同步","CodelessDiscountNoteReceivableImpl_0","ebg-note-banks-citic-dc");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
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
        // Kept identical to the code returned by getBizCode.
        return "DLFETDFS";
    }
}
