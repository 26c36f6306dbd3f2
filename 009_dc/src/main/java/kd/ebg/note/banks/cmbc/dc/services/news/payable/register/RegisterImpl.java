package kd.ebg.note.banks.cmbc.dc.services.news.payable.register;

import java.util.List;

import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cmbc.dc.services.util.Packer;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * match returns false, so this implementation is never selected for a note.
 */
public class RegisterImpl extends AbstractNotePayableImpl {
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
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest request, String s) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo info = notePayableInfos.get(0);
        // getBizCode returns null here, so the head is created with a null code. The populated
        // message is then discarded and null is returned.
        Element root = Packer.createMessageWithHead(getBizCode());
        Element xdataBody = JDomUtils.addChild(root,"xDataBody");
        JDomUtils.addChild(xdataBody,"trnId", Sequence.gen16Sequence());
        JDomUtils.addChild(xdataBody,"insId",info.getBankBatchSeqId());
        JDomUtils.addChild(xdataBody,"custAccount",info.getDrawerAccNo());
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String s) {
        return null;
    }
}
