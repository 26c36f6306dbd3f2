/*
 * Supplies fixed settings for submitting a payable revocation and links it to its query step.
 * defaultQueryClass returns CodelessQueryRevocationImpl.class, the one value here that names
 * another type. Every other member returns a constant: struct ID "6WH214", true from both auto
 * flags, null from pack, parse and the descriptive getters, 0 from batch size and bank interval,
 * and false from match.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.payable.revocation;

import java.util.List;

import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * AbstractNotePayableImpl 定义
 * 使用 kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl
 */
public class CodelessRevocationImpl extends AbstractNotePayableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }

    /**
     * defaultQueryClass 标明查询实现类
     *
     * @return
     */
    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // Returns the Class token, not an instance, and the class literal is checked at compile
        // time, so renaming or moving the query class breaks this line.
        return CodelessQueryRevocationImpl.class;
    }

    /**
     * pack 报文打包
     *
     * @param notePayableRequest
     * @param requestJS
     * @return
     */
    @Override
    public String pack(BankNotePayableRequest notePayableRequest, String requestJS) {
        return null;
    }

    /**
     * parse 报文解析
     *
     * @param notePayableRequest
     * @param bankResponse
     * @return
     */
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest notePayableRequest, String bankResponse) {
        return null;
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
    public boolean match(NotePayableInfo obj) {
        // False for every input, null included, since obj is never read.
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public String getStructIdPacker() {
        // Submit-side ID; the paired query class returns "6WH229" instead.
        return "6WH214";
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
