/*
 * Follows up an endorsement by running the receive query for the "ENDTBILAPP" type and then
 * fetching per-note status from NoteStatusImpl. The status and circulation status are copied onto
 * the request's infos by position, and the same info list is returned.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.endorse;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.NoteStatusImpl;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.Notestatus;
import kd.ebg.note.banks.icbc.opa.service.note.util.ICBC_OPA_Packer;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class QueryEndorseNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    @Override
    public String getDeveloper() {
        return "";
    }
//查询转让业务信息
    @Override
    public String getBizCode() {
        // This business code differs from the query type string that doBiz passes to
        // doQueryReceive.
        return "QBIENDO";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("背书转让查询","QueryEndorseNoteReceivableImpl_0","ebg-note-banks-icbc-opa",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {

        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String venderRequestCount) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest payRequest, String returnData) {
        return null;
    }



    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        //查询申请结果，再按票据状态查询结果更新每张票据的状态
        String querytype="ENDTBILAPP";

        // The receive query runs first with the same request object, and only afterwards are note
        // statuses fetched with a null first argument.
        ICBC_OPA_Packer.doQueryReceive(request,querytype);
        List<Notestatus> message = NoteStatusImpl.getMessage(null,request);
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        // Statuses are paired with infos by index, so the status list must match infos in order
        // and be at least as long. A shorter list throws IndexOutOfBoundsException, which is not
        // caught here.
        for (int i = 0; i < infos.size(); i++) {
            NoteReceivableInfo info = infos.get(i);
            String status = message.get(i).getNoteStatus();
            info.setNoteStatus(status);
            info.setCirStatus(message.get(i).getNoteCirStatus());
        }
        return new EBBankNoteReceivableResponse(infos);
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
