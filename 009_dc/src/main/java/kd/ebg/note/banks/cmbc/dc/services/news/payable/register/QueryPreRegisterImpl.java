/*
 * Declares a 出票查询 operation whose configuration methods return batch size 0 and null for the query
 * class, developer, business code and description, and whose match is false for every note. pack
 * reads the request's first note and builds a header and an empty xDataBody, then returns null.
 * parse returns null.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.payable.register;

import java.util.List;

import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cmbc.dc.services.util.Packer;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * @Description:票据信息查询（出票查询）
 */
public class QueryPreRegisterImpl extends AbstractNotePayableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Answers false for every note.
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest request, String s) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // get(0) throws IndexOutOfBoundsException on an empty request, before the header is built.
        NotePayableInfo info = notePayableInfos.get(0);
        // getBizCode returns null here, so the header is created with a null code.
        Element root = Packer.createMessageWithHead(getBizCode());
        JDomUtils.addChild(root,"xDataBody");
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String s) {
        return null;
    }
}
