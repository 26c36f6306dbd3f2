package kd.ebg.note.business.notePayable.atomic;

import java.util.List;

import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * @description 应付报文组装与解析
 **/
public interface INotePayableTransfer {
    /**
     * 组装请求报文
     *
     * @param notePayableRequest
     * @param pageTag
     */
    String pack(BankNotePayableRequest notePayableRequest, String pageTag);

    /**
     * 解析响应报文
     *
     * @param notePayableRequest
     * @param responseStr
     */
    List<NotePayableInfo> parse(BankNotePayableRequest notePayableRequest, String responseStr);


}
