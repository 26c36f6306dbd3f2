/*
 * Queries the outcome of contract confirmation in one of two ways, chosen by the first record's
 * rqstserialno. If it is empty, a list query is built for all records in the request. If not, a
 * detail query is built from that record's rqstserialno and rspserialno. parse makes the same
 * choice, so rqstserialno must not change between pack and parse, or the response would be read by
 * the wrong parser. The bank business code lists both queries, separated by a comma.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm.querydrawfin.QueryDrawfinDtailPacker;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm.querydrawfin.QueryDrawfinDtailParser;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm.querydrawfin.QueryDrawfinListPacker;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm.querydrawfin.QueryDrawfinListParser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 查询合同签署确认结果
 */
public class QueryConfirmNoteImpl extends AbstractQueryNotePayableImpl {

    private EBGLogger logger =  EBGLogger.getInstance().getLogger(QueryConfirmNoteImpl.class);


    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "NEWEBQUERYDRAWFINLISTTRNRQ,NEWEBQUERYDRAWFINDTLTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询合同确认结果", "QueryConfirmNoteImpl_0",
                "ebg-note-banks-cib-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String extParam) {
        //查询合同确认结果
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        NotePayableInfo notePayableInfo = notePayableInfos.get(0);
        String rqstserialno = notePayableInfo.getRqstserialno();
        if (StringUtils.isEmpty(rqstserialno)){
            // An empty serial number means no detail key is known yet, so the list query covers
            // every record in the batch.
            return new QueryDrawfinListPacker().packNoteInfoRequest(bankNotePayableRequest.getNotePayableInfosAsArray());
        }else {
            String rspserialno = notePayableInfo.getRspserialno();
            return new QueryDrawfinDtailPacker().packNoteInfoRequest(rqstserialno, rspserialno);
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String response) {
        //查询合同确认结果
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        NotePayableInfo notePayableInfo = notePayableInfos.get(0);
        String rqstserialno = notePayableInfo.getRqstserialno();
        if (StringUtils.isEmpty(rqstserialno)){
            // Any return value from either parser is not used. The method returns the request's
            // own list of records.
            new QueryDrawfinListParser().parserNoteInfoResponse(bankNotePayableRequest, response);
        }else {
            new QueryDrawfinDtailParser().parserNoteInfoResponse(bankNotePayableRequest.getNotePayableInfosAsArray(),response);
        }
        return notePayableInfos;
    }

    @Override
    public int getBatchSize() {
        // Up to 10 records per query, which the list branch packs together.
        return 10;
    }


}
