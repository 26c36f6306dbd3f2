/*
 * Supplies fixed settings for the query step of a payable revocation: each method returns a
 * constant, and none reads its arguments or any field. The only non-default answers are the struct
 * ID "6WH229" and true from both auto flags. pack and parse return null, getBatchSize and
 * getBankInterval return 0, match returns false, and the three descriptive getters return null.
 * CodelessRevocationImpl points to this class through its defaultQueryClass.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.payable.revocation;

import java.util.List;

import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class CodelessQueryRevocationImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String pack(BankNotePayableRequest notePayableRequest, String requestJS) {
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest notePayableRequest, String bankResponse) {
        return null;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    /**
     * getDeveloper 获取程序员userName；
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

    /**
     * getBizDesc 业务描述
     *
     * @return
     */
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
    public boolean match(NotePayableInfo obj) {
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    /**
     * Fixed ID, different from the "6WH214" that the paired submit class returns.
     */
    @Override
    public String getStructIdPacker() {
        return "6WH229";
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
