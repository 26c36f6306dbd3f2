/*
 * Queries the bank for the outcome of a payable-note revocation. pack builds the query from the
 * request's note list through a shared query packer. parse lets a shared status parser mark those
 * notes, then runs a second status lookup with business type "02" if the first note is still
 * neither success nor failure. Both steps read and write the same NotePayableInfo list held by the
 * request.
 */
package kd.ebg.note.banks.abc.dc.service.note.payable.revocation;

import java.util.List;

import kd.ebg.note.banks.abc.dc.service.CommQueryParser;
import kd.ebg.note.banks.abc.dc.service.QueryNoteStatusParser;
import kd.ebg.note.banks.abc.dc.service.QueryNoteStatusUtils;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryRevocationNotePayableImpl extends AbstractQueryNotePayableImpl {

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
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String batchNo) {

        List<NotePayableInfo> list = request.getNotePayableInfoList();

        return CommQueryParser.packQueryPayUseBillNoPay(list);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest xml, String bankReturnData) {

        List<NotePayableInfo> list = xml.getNotePayableInfoList();

        // Only return code "000002" is passed as success; the fail array is empty, so no code is
        // handed to the parser as an explicit failure.
        String[] success = new String[]{"000002"};
        String[] fail = new String[]{};
        QueryNoteStatusParser.parseQueryPayPay(list, bankReturnData, success, fail);

        // The fallback runs for a null status or any status other than SUCCESS or FAIL. Only the
        // first entry decides, so other notes in the list never trigger it, and an empty list
        // throws IndexOutOfBoundsException here.
        if (null == list.get(0).getStatus() || !(PaymentState.SUCCESS.getId() == list.get(0).getStatus()) && !(PaymentState.FAIL.getId() == list.get(0).getStatus())) {
            String bizType = "02";
            QueryNoteStatusUtils.setNoteStatusPay(list, bizType);
        }

        return list;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }


}
