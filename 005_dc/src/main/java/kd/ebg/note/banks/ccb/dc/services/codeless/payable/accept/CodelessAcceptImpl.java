/*
 * Declares the CCB DC codeless payable-note acceptance task on top of
 * CodeLessAbstractNotePayableImpl, supplying a business code, a localized description and
 * CodelessQueryAcceptImpl as the class that follows up its results.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.payable.accept;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractNotePayableImpl;

public class CodelessAcceptImpl extends CodeLessAbstractNotePayableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return CodelessQueryAcceptImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return "6WH202";
    }

    @Override
    public String getBizDesc() {
        // Description comes from resource group ebg-note-banks-ccb-dc, key CodelessAcceptImpl_0,
        // with no format arguments.
        return ResManager.loadKDString("提示承兑","CodelessAcceptImpl_0",
                "ebg-note-banks-ccb-dc",new Object[]{});
    }
}
