/*
 * Sets up the bank's prompt-payment application (提示付款申请) for receivable notes on the codeless
 * framework. It follows the same pattern as the endorsement class: only the business code,
 * description text and batch size differ. Outgoing text is passed through
 * CodelessUtil.addAttributeToRoot with this business code.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.receivable.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmbc.dc.services.news.CodelessUtil;
import kd.ebg.note.banks.cmbc.dc.services.news.receivable.QueryReceiveCodelessImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.atomic.codeless.CodeLessAbstractNoteReceivableImpl;

/**
 * description:提示付款申请
 **/
public class PaymentCodelessImpl extends CodeLessAbstractNoteReceivableImpl {
    @Override
    public int getBatchSize() {
        // One item per batch, unlike the endorsement class, which returns 0.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryReceiveCodelessImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "B2eNbsSendAuthReceipt";// 提示付款申请
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款申请", "PaymentCodelessImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]);
    }

    @Override
    public String getSendMsg(String rqs) {
        // The business code is read through getBizCode, so changing that method also changes what
        // is added to the request root.
        return CodelessUtil.addAttributeToRoot(rqs, getBizCode());
    }
}
