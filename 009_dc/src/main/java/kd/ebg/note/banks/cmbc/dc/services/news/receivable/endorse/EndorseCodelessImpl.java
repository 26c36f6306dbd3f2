/*
 * Sets up the bank's endorsement application (背书申请) for receivable notes on the codeless
 * framework. The inherited base class supplies the flow and calls these overrides for the business
 * code, the description, the batch size and the class used to query results afterwards. getSendMsg
 * passes the request text and the business code to CodelessUtil.addAttributeToRoot and returns
 * what it gives back.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.receivable.endorse;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmbc.dc.services.news.CodelessUtil;
import kd.ebg.note.banks.cmbc.dc.services.news.receivable.QueryReceiveCodelessImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.atomic.codeless.CodeLessAbstractNoteReceivableImpl;

/**
 * description:票据背书申请
 **/
public class EndorseCodelessImpl extends CodeLessAbstractNoteReceivableImpl {
    @Override
    public int getBatchSize() {
        // Returns 0, while the payment, sign-in and sign-in query classes in this document return
        // 1.
        return 0;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Results of endorsement submissions are queried with QueryReceiveCodelessImpl, the same
        // query class the payment application uses.
        return QueryReceiveCodelessImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "B2eNbsEndorsement";// 票据背书
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("背书申请", "EndorseCodelessImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]);// 背书申请
    }

    @Override
    public String getSendMsg(String rqs) {
        return CodelessUtil.addAttributeToRoot(rqs, getBizCode());
    }
}
