/*
 * Queries the status of a receivable-note withdrawal by bill number. pack builds the query from
 * the request's notes through CommQueryParser. parse uses the same helper to turn the bank reply
 * into responses keyed by bill number, then copies the matching status and message onto the first
 * note through NoteReceivableBusinessUtils.
 */
package kd.ebg.note.banks.abc.dc.service.note.receivable.cancle;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.abc.dc.service.ABC_DCNoteResponse;
import kd.ebg.note.banks.abc.dc.service.CommQueryParser;
import kd.ebg.note.banks.abc.dc.utils.NoteReceivableBusinessUtils;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class QueryCancleNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {


    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "b2e0113";
    }


    public String getBizDesc() {
        return ResManager.loadKDString("通用撤回申请查询", "QueryCancleNoteReceivableImpl_0", "ebg-note-banks-abc-dc", new Object[]{});
    }

    public boolean match(NoteReceivableInfo noteInfo) {
        return true;
    }

    public String pack(BankNoteReceivableRequest xml, String batchNo) {

        List<NoteReceivableInfo> list = xml.getNoteReceivableInfos();

        return CommQueryParser.packQueryPayUseBillNo(list);
    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest xml, String bankReturnData) {

        List<NoteReceivableInfo> list = xml.getNoteReceivableInfos();

        Map<String, ABC_DCNoteResponse> map = CommQueryParser.parseQueryPayUseBillNo(list, bankReturnData);

        // Only the first note is updated. If the reply holds no entry for its bill number, the
        // note keeps its previous state and the list is returned unchanged; an empty list throws
        // IndexOutOfBoundsException.
        NoteReceivableInfo info = list.get(0);
        ABC_DCNoteResponse response = map.get(info.getBillNo());
        if(null != response){
            String noteStatus = response.getNoteStatus();
            NoteReceivableBusinessUtils.setNoteCancelStatus(info, noteStatus, response.getResponseMessage());
        }

        return list;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }


}
