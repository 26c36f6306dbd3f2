/*
 * Sets up the codeless 提示收票 (prompt receipt) request. The base class does the packing and sending.
 * This subclass returns batch size 0, the business code, QueryPayableImpl for follow-up, and a
 * send hook that passes the message and business code to CodelessUtil.addAttributeToRoot.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.payable.receive;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmbc.dc.services.news.CodelessUtil;
import kd.ebg.note.banks.cmbc.dc.services.news.payable.QueryPayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractNotePayableImpl;

/**
 * @Description:提示收票
 */
public class ReceivePayableCodelessImpl extends CodeLessAbstractNotePayableImpl {
    @Override
    public int getBatchSize() {
        // Returns 0, unlike the accept and cancel operations, which return 1; how 0 is treated is
        // up to the base class.
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryPayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "B2eNbsIssueDeliver";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票", "ReceivePayableCodelessImpl_0", "ebg-note-banks-cmbc-dc",new Object[0]);
    }

    @Override
    public String getSendMsg(String rqs) {
        // The packed text and B2eNbsIssueDeliver go to addAttributeToRoot, and its result is the
        // message to send.
        return CodelessUtil.addAttributeToRoot(rqs, getBizCode());
    }
}
