package kd.ebg.note.banks.cmbc.dc.services.news.payable.register;

import java.util.List;

import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cmbc.dc.services.util.Packer;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * match returns false and pack and parse return null. getBizCode returns the literal string
 * "null", not a null reference.
 */
public class QueryRegisterImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "null";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String s) {
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String s) {
        return null;
    }

    /**
     * A detail-query message is created with business code B2eNbsDraftIssueQry, but null is
     * returned instead of it.
     */
    @Override
    public String pack4Detail() {
        Element root = Packer.createMessageWithHead("B2eNbsDraftIssueQry");
        JDomUtils.addChild(root,"xDataBody");
        return null;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
