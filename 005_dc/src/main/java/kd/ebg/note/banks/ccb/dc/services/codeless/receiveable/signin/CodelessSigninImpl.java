/*
 * Describes the sign-in step of the codeless receivable flow, where pack, parse, match and the
 * descriptive getters return null, false or zero and routing instead rests on a transaction code.
 * Both isPackerAuto and isParserAuto return true, and getStructIdPacker supplies code 6WH212.
 * defaultQueryClass points status queries at CodelessQuerySigninImpl in the same package.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.signin;

import java.util.List;

import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class CodelessSigninImpl extends AbstractNoteReceivableImpl {
    public int getBatchSize() {
        return 0;
    }

    /**
     * Pairs this operation with CodelessQuerySigninImpl, whose getStructIdPacker returns 6WH243,
     * so the sign-in operation and its query are routed under separate transaction codes.
     */
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return CodelessQuerySigninImpl.class;
    }

    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String structId) {
        return null;
    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String responseStr) {
        return null;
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

    public long getBankInterval() {
        return 0;
    }

    /**
     * 用于配置交易码与packer，parser类的映射关系，必须实现
     */
    @Override
    public String getStructIdPacker() {
        return "6WH212";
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
