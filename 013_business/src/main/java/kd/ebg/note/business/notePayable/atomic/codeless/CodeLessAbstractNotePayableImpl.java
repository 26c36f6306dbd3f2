/*
 * Base for note-payable atomics whose messages need no hand-written parsing. It accepts every
 * NotePayableInfo, returns null from pack and parse, reports both packer and parser as automatic,
 * and hands back the business code as the packer struct id.
 */
package kd.ebg.note.business.notePayable.atomic.codeless;

import java.util.List;

import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

//CodeLess表示无需解析报文的约定规则类
public abstract class CodeLessAbstractNotePayableImpl extends AbstractNotePayableImpl {
    /**
     * Always returning true means no payment info is ever turned away by this class.
     */
    @Override
    public boolean match(NotePayableInfo paymentInfos) {
        return true;
    }

    /**
     * Returns null instead of a message body; isPackerAuto below reports true for this class.
     */
    @Override
    public String pack(BankNotePayableRequest bankRequest, String para) {
        //自动打包
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankRequest, String sdkResponse) {
        //自动解析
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
        return this.getBizCode();
    }
}
