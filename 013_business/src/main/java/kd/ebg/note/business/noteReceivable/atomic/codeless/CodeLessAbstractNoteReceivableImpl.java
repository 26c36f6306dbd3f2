/*
 * Sets up note-receivable submission implementations whose isPackerAuto and isParserAuto both
 * return true, so subclasses write no packing or parsing code. The pack and parse hooks return
 * null, match accepts every note, and the packer name is taken from getBizCode.
 */
package kd.ebg.note.business.noteReceivable.atomic.codeless;

import java.util.List;

import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public abstract class CodeLessAbstractNoteReceivableImpl extends AbstractNoteReceivableImpl {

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
        // The packer name equals the business code, so a subclass that overrides getBizCode also
        // changes this name.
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
        // No note is filtered out, since true is returned without reading the argument.
        return true;
    }
}
