/*
 * Submits a receivable-note discount application one note at a time. It adds no checks of its own,
 * so packing and parsing come from the base class. The business code is stamped on the root
 * element of each outgoing message, and results are followed up through QueryReceiveCodelessImpl.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.receivable.discount;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmbc.dc.services.news.CodelessUtil;
import kd.ebg.note.banks.cmbc.dc.services.news.receivable.QueryReceiveCodelessImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.atomic.codeless.CodeLessAbstractNoteReceivableImpl;

public class DiscountCodelessImpl extends CodeLessAbstractNoteReceivableImpl {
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
        return "B2eNbsDraftDiscount";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("贴现申请","DiscountCodelessImpl_0", "ebg-note-banks-cmbc-dc");
    }

    @Override
    public String getSendMsg(String rqs) {
        return CodelessUtil.addAttributeToRoot(rqs, getBizCode());
    }
}
