/*
 * Sets up note-receivable query implementations the same way as the submission side. isPackerAuto
 * and isParserAuto return true, pack and parse return null, match keeps every note, and the packer
 * name comes from getBizCode.
 */
package kd.ebg.note.business.noteReceivable.atomic.codeless;

import java.util.List;

import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public abstract class CodelessAbstractQueryNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    /**
     * 是否使用标准报文打包器
     *
     */
    @Override
    public boolean isPackerAuto(){
        return true;
    }


    /**
     * 是否使用标准解析器
     *
     */
    @Override
    public boolean isParserAuto(){
        return true;
    }


    /**
     * 获取对应打包器的名称
     *
     * */
    @Override
    public  String getStructIdPacker(){
        // The packer name follows getBizCode, including any subclass override of it.
        return getBizCode();
    }

    /**
     * 预留的自定义打包解析逻辑
     * @param request
     * @param pageTag
     * @return
     */
    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag){
        // A subclass that needs a hand-built query message for a page tag overrides this; here
        // every call gets null.
        return null;
    }

    /**
     * 预留的自定义打包解析逻辑
     * @param request
     * @param responseStr
     * @return
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr){
        return null;
    }

    /**
     * 预留的自定义打包解析逻辑
     * @param noteReceivableInfo
     * @return
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo){
        // Every synced note is kept, because the argument is never read.
        return true;
    }
}
