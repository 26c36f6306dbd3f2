/*
 * Defines the cancel-ticket application step for the new no-code payable-note flow. It plugs into
 * the shared no-code payable base by supplying the business code NEWEBCANCLTRNRQ, a localized
 * description, a batch size of 10, and QueryNotePayableImpl as the class used to poll for results.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.revocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.QueryNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractNotePayableImpl;

/**
 * @Description: 新票据无码流程-撤票申请
 */
public class CodeLessRevocationNoteImpl extends CodeLessAbstractNotePayableImpl {

    @Override
    public int getBatchSize() {
        return 10;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "NEWEBCANCLTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤票申请", "CodeLessRevocationNoteImpl_0",
                "ebg-note-banks-cib-dc", new Object[0]);
    }
}
