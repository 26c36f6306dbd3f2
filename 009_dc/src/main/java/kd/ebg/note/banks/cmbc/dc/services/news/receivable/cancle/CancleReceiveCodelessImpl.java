/*
 * Submits a receivable-note revocation after confirming with the bank that the note is revocable.
 * packerUtil turns the first note's operation code into a query type and asks for the revocable
 * bills under the drawer account. Packing continues in the base class only if the note's bill
 * number is in that list; otherwise a service exception is thrown. Follow-up results come from
 * QueryReceiveCodelessImpl.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.receivable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.note.banks.cmbc.dc.services.news.CodelessUtil;
import kd.ebg.note.banks.cmbc.dc.services.news.receivable.QueryReceiveCodelessImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.atomic.codeless.CodeLessAbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class CancleReceiveCodelessImpl extends CodeLessAbstractNoteReceivableImpl {

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryReceiveCodelessImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "jdoe";
    }

    @Override
    public String getBizCode() {
        return "B2eNbsDraftRevocation_R";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收撤销","CancleReceiveCodelessImpl_0", "ebg-note-banks-cmbc-dc");
    }

    @Override
    public String packerUtil(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo[] infos = request.getNoteReceivableInfosAsArray();
        // For example, operation code "11" gives type "07". Any code other than 10, 11 or 20
        // leaves type as the initial empty string, and the check is still sent with it.
        String type = "";

        // map the operation code to the bank's revocable-list query type
        if ("10".equals(infos[0].getOperationCode())) {
            type = "03";
        } else if ("11".equals(infos[0].getOperationCode())) {
            type = "07";
        } else if ("20".equals(infos[0].getOperationCode())) {
            type = "06";
        }

        // This call goes to the bank before the revocation itself is packed. Its reply is parsed
        // into plain bill numbers.
        String check = CodelessUtil.pack4CheckCancle(infos[0].getDrawerAccNo(), type);
        String resp = doBussiness(check);
        List<String> billNos = CodelessUtil.parse4CheckCancle(resp);

        // A note that is missing from the list stops here, before super.packerUtil ever builds the
        // revocation message.
        if (billNos.contains(infos[0].getBillNo()))
            return super.packerUtil(request, pageTag);
        else
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可撤销票据列表中不存在该票据，撤销申请失败","CancleReceiveCodelessImpl_1", "ebg-note-banks-cmbc-dc"));
    }

    @Override
    public String getSendMsg(String rqs) {
        return CodelessUtil.addAttributeToRoot(rqs, getBizCode());
    }
}
