/*
 * Sends a revocation request for a payable note and hands the follow-up status check to
 * QueryRevocationNotePayableImpl. Only the first note in the request supplies the batch sequence
 * id and bill number. The shared parser writes the result back into the request's note list, which
 * parse then returns.
 */
package kd.ebg.note.banks.ccb.dc.services.note.payable.revocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonParser;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class RevocationNotePayableImpl extends AbstractNotePayableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable > defaultQueryClass() {
        return QueryRevocationNotePayableImpl.class;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos=request.getNotePayableInfoList();
        NotePayableInfo info=notePayableInfos.get(0);
        Element root= CCB_DC_Packer.createTransactionHeader("6WH005", info.getBankBatchSeqId());
        Element txBody=NoteCommonPacker.createTransactionBody(root,"",info.getBankBatchSeqId());
        JDomUtils.addChild(txBody,"BkListNo1",info.getBillNo());
        return NoteCommonPacker.root2StringSafeMod(root);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        NoteCommonParser.parsePayable(request.getNotePayableInfoList(),responseStr);
        return request.getNotePayableInfoList();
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
        return ResManager.loadKDString("撤票","RevocationNotePayableImpl_0","ebg-note-banks-ccb-dc",new Object[0]);
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }
}
