/*
 * Sets up the codeless 提示承兑 (prompt acceptance) request. The shared base class does the packing
 * and sending. This subclass supplies a batch size of 1, the business code, QueryPayableImpl as
 * the follow-up query, and a send hook that passes the request text and business code to
 * CodelessUtil.addAttributeToRoot.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.payable.accept;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmbc.dc.services.news.CodelessUtil;
import kd.ebg.note.banks.cmbc.dc.services.news.payable.QueryPayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractNotePayableImpl;

/**
 * @Description:提示承兑
 */
public class AcceptCodelessImpl extends CodeLessAbstractNotePayableImpl {
    @Override
    public int getBatchSize() {
        // Returns 1, the same batch size the cancel operation uses; ReceivePayableCodelessImpl
        // returns 0.
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // Follow-up status checks go through QueryPayableImpl, the same query class the cancel and
        // receive operations return.
        return QueryPayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "B2eNbsAcceptancebleDraft";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑","AcceptCodelessImpl_0","ebg-note-banks-cmbc-dc",new Object[0]);
    }

    @Override
    public String getSendMsg(String rqs) {
        // Whatever addAttributeToRoot returns for the packed request and B2eNbsAcceptancebleDraft
        // becomes the message to send.
        return CodelessUtil.addAttributeToRoot(rqs, getBizCode());
    }
}
