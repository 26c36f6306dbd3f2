/*
 * Supplies fixed settings for submitting a receivable cancellation and ties it to
 * CodelessQueryCancleReceivableImpl through defaultQueryClass. Every method returns a constant
 * without reading its arguments: struct ID "6WH213_R", true from both auto flags, null from pack,
 * parse and the descriptive getters, 0 from batch size and bank interval, and false from match. It
 * mirrors the payable revocation pair but works on NoteReceivableInfo and
 * BankNoteReceivableRequest.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.cancle;

import java.util.List;

import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * AbstractNoteReceivableImpl 定义
 * 使用 kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl
 */
public class CodelessCancleReceivableImpl extends AbstractNoteReceivableImpl {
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
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Class token of the query step, which lives in the same package and so needs no import;
        // moving either class breaks this line at compile time.
        return CodelessQueryCancleReceivableImpl.class;
    }

    /**
     * pack 报文打包
     *
     * @param notePayableRequest
     * @param requestJS
     * @return
     */
    @Override
    public String pack(BankNoteReceivableRequest notePayableRequest, String requestJS) {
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
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest notePayableRequest, String bankResponse) {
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
    public boolean match(NoteReceivableInfo obj) {
        // Returns false for every NoteReceivableInfo, null included, since obj is never read.
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public String getStructIdPacker() {
        // The "_R" suffix appears both here and in the paired query ID "6WH241_R".
        return "6WH213_R";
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
