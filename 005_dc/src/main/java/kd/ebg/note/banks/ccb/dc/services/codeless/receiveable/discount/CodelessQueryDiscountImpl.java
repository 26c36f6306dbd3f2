/*
 * Supplies fixed settings for the query step of a receivable discount, the class that
 * CodelessDiscountImpl names in defaultQueryClass. Every method returns a constant: struct ID
 * "6WH239", true from both auto flags, null from pack, parse and the descriptive getters, 0 from
 * getBatchSize, and false from match. getBankInterval is not overridden here, so its value is
 * inherited from AbstractQueryNoteReceivableImpl or a type above it.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.discount;

import java.util.List;

import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class CodelessQueryDiscountImpl extends AbstractQueryNoteReceivableImpl {
    @Override
    public String pack(BankNoteReceivableRequest notePayableRequest, String requestJS) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest notePayableRequest, String bankResponse) {
        return null;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    /**
     * getDeveloper 获取程序员userName
     *
     * @return
     */
    @Override
    public String getDeveloper() {
        return null;
    }

    /**
     * getBizCode 银企联业务代码
     *
     * @return
     */
    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    /**
     * match 标识当前实现类处理的业务数据
     *
     * @param obj
     * @return boolean true 代表处理 defaultQueryClass()方法指定实现类
     */
    @Override
    public boolean match(NoteReceivableInfo obj) {
        return false;
    }

    @Override
    public String getStructIdPacker() {
        // Query-side ID; the paired submit class returns "6WH207".
        return "6WH239";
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
