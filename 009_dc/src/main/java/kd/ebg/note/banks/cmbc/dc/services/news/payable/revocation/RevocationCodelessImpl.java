/*
 * Submits a payable-note revocation to the bank, but only after checking that the note can be
 * revoked. packerUtil first sends a separate check request built from the account number and reads
 * back the bill numbers the bank reports as revocable. If the request's first note is among them,
 * packing falls through to the base class; otherwise a service exception stops the request. The
 * packed message then gets the business code added to its root element in getSendMsg, and results
 * are followed up through QueryPayableImpl.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.payable.revocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.banks.cmbc.dc.services.news.CodelessUtil;
import kd.ebg.note.banks.cmbc.dc.services.news.payable.QueryPayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class RevocationCodelessImpl extends CodeLessAbstractNotePayableImpl {

    /**
     * packerUtil checks only infos[0], so it relies on each request carrying exactly one note.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryPayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "jdoe";
    }

    @Override
    public String getBizCode() {
        return "B2eNbsDestructionRequest";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤票申请","RevocationCodelessImpl_0", "ebg-note-banks-cmbc-dc");
    }
    /**
     * The check is a full extra round-trip through doBussiness, and it uses the same list parser
     * as the receivable cancel check. For example, if the bank lists bills A and B and the request
     * holds B, packing proceeds; if it holds C, nothing is packed and an exception is thrown.
     */
    @Override
    public String packerUtil(BankNotePayableRequest request, String pageTag) {
        NotePayableInfo[] infos = request.getNotePayableInfosAsArray();
        BankAcnt acnt = request.getAcnt();
        String check = CodelessUtil.pack4CheckRevotion(acnt.getAccNo());
        String res = doBussiness(check);
        List<String> billNos = CodelessUtil.parse4CheckCancle(res);

        if (billNos.contains(infos[0].getBillNo()))
            return super.packerUtil(request, pageTag);
        else
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可撤票列表中不存在该票据，撤票申请失败","RevocationCodelessImpl_1", "ebg-note-banks-cmbc-dc"));
    }

    /**
     * Stamps getBizCode() onto the root element of the packed request.
     */
    @Override
    public String getSendMsg(String rqs) {
        return CodelessUtil.addAttributeToRoot(rqs, getBizCode());
    }
}
