/*
 * Describes the status query that goes with the pledge step of the codeless receivable flow. Its
 * packing, parsing, matching and descriptive methods return null, false or zero. Routing rests on
 * isPackerAuto and isParserAuto returning true and on getStructIdPacker returning 6WH235.
 * CodelessPledgeImpl names this class in defaultQueryClass, so the two classes are used as a pair.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.pledge;

import java.util.List;

import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class CodelessQueryPledgeImpl extends AbstractQueryNoteReceivableImpl {
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String structId) {
        return null;
    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String responseStr) {
        return null;
    }

    public int getBatchSize() {
        return 0;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    /**
     * 用于配置交易码与packer，parser类的映射关系，必须实现
     */
    @Override
    public String getStructIdPacker() {
        // Distinct from the 6WH205 returned by the paired CodelessPledgeImpl, so the operation and
        // its query map to different transaction codes.
        return "6WH235";
    }

    /**
     * isPackerAuto、isParserAuto设为true标明是ebp收付行交易无码分流，需要实现getStructIdParser、getStructIdPacker
     */
    @Override
    public boolean isParserAuto() {
        return true;
    }

    /**
     * isPackerAuto、isParserAuto设为true标明是ebp收付行交易无码分流，需要实现getStructIdParser、getStructIdPacker
     */
    @Override
    public boolean isPackerAuto() {
        return true;
    }
}
