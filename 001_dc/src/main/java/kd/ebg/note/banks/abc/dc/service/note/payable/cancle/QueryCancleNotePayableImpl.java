/*
 * Checks the outcome of a withdrawal: it queries the note's state by bill number and turns that
 * state into a payment status. pack and parse both delegate to CommQueryParser. parse looks only
 * at the first NotePayableInfo and finds its answer by bill number. Two operation and state pairs
 * count as success, any other answer is UNKNOWN, and a missing answer leaves the info untouched.
 */
package kd.ebg.note.banks.abc.dc.service.note.payable.cancle;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.abc.dc.service.ABC_DCNoteResponse;
import kd.ebg.note.banks.abc.dc.service.CommQueryParser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryCancleNotePayableImpl extends AbstractQueryNotePayableImpl {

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
    public String pack(BankNotePayableRequest request, String pageTag) {
        return CommQueryParser.packQueryPayUseBillNoPay(request.getNotePayableInfoList());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        Map<String, ABC_DCNoteResponse> resultMap = CommQueryParser.parseQueryPayUseBillNoPay(notePayableInfos,responseStr);
        NotePayableInfo info = notePayableInfos.get(0) ;
        // If the map has no entry for this bill, status, bank status, message and note status all
        // stay unchanged, and the list is returned as it came.
        ABC_DCNoteResponse response = resultMap.get(info.getBillNo());
        String noteStatus;
        if(null != response){
            noteStatus = response.getNoteStatus();
            String operationCode = info.getOperationCode() ;
            // Success needs the requested operation and the bank state to agree: "02" must meet
            // "010004" and "03" must meet "020006". For example, operation "03" with state
            // "010004" falls through to UNKNOWN with the bank's response message.
            if("02".equals(operationCode) && "010004".equals(noteStatus)){
                setNoteBusinessStatus(info, PaymentState.SUCCESS,noteStatus,ResManager.loadKDString("承兑撤销成功","QueryCancleNotePayableImpl_0","ebg-note-banks-abc-dc",new Object[0]));
            } else if("03".equals(operationCode) && "020006".equals(noteStatus)){
                setNoteBusinessStatus(info, PaymentState.SUCCESS,noteStatus,ResManager.loadKDString("提示收票撤销成功","QueryCancleNotePayableImpl_1","ebg-note-banks-abc-dc",new Object[0]));
            } else {
                setNoteBusinessStatus(info, PaymentState.UNKNOWN,noteStatus,String.format(ResManager.loadKDString("状态未知：%s","QueryCancleNotePayableImpl_3","ebg-note-banks-abc-dc",new Object[0]), response.getResponseMessage()));
            }
            // The raw bank state is stored on the info in every answered case, including UNKNOWN.
            info.setNoteStatus(noteStatus);
        }

        return notePayableInfos;
    }

    @Override
    public int getBatchSize(){
        return 0;
    }

    /**
     * Writes the state id, the raw bank state and the message together, so these three fields are
     * always set as a set.
     */
    private void setNoteBusinessStatus(NotePayableInfo info, PaymentState state, String bankStatus, String bankMsg){
        info.setStatus(state.getId());
        info.setBankStatus(bankStatus);
        info.setBankMsg(bankMsg);
    }
}
