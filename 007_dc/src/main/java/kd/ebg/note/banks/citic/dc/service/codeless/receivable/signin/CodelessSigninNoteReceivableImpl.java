/*
 * Declares the bank-side step for signing in a received note, whose request message is packed and
 * whose reply is parsed automatically rather than by hand. It uses QueryReceive to query the
 * outcome and reports "DLFETGTS" both as business code and as packer structure id. The
 * hand-written pack and parse return null, while isPackerAuto and isParserAuto both report true.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.receivable.signin;

import java.util.List;

import kd.ebg.note.banks.citic.dc.service.codeless.receivable.QueryReceive;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 汇票收款 > 汇票签收 > 银行-业务实现（报文自动组装与解析）
 */
public class CodelessSigninNoteReceivableImpl extends AbstractNoteReceivableImpl {

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // Each bank request carries exactly one note.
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
        // Same value as getStructIdPacker; change the two together.
        return "DLFETGTS";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every note, so none is filtered out at this step.
        return true;
    }

    /**
     * Returns null without building a message; the message comes from the automatic packer
     * instead.
     */
    @Override
    public String pack(BankNoteReceivableRequest requestHead, String pageTag) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankRequest, String responseStr) {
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
        return "DLFETGTS";
    }
}
