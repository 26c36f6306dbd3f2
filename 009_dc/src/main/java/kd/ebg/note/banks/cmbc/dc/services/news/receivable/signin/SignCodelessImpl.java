/*
 * Sets up the sign-in application (签收申请) for receivable notes on the codeless framework, in the
 * same pattern as the endorsement and payment classes. Its follow-up query class is
 * QuerySignCodelessImpl, which adds the note and circulation status after the result is parsed.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.receivable.signin;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmbc.dc.services.news.CodelessUtil;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.atomic.codeless.CodeLessAbstractNoteReceivableImpl;

/**
 * description:签收申请
 **/
public class SignCodelessImpl extends CodeLessAbstractNoteReceivableImpl {

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Unlike endorsement and payment, the follow-up goes through QuerySignCodelessImpl, which
        // makes the extra status call.
        return QuerySignCodelessImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "B2eNbsDraftSignUp";// 签收申请
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("签收申请", "SignCodelessImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]);
    }

    @Override
    public String getSendMsg(String rqs) {
        return CodelessUtil.addAttributeToRoot(rqs, getBizCode());
    }
}
