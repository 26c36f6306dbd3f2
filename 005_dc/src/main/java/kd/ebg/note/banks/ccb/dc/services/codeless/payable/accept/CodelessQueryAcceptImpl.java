/*
 * Serves as the query side of the codeless acceptance task, inheriting all query behaviour from
 * CodeLessAbstractQueryNotePayableImpl and adding only its own business code and localized
 * description.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.payable.accept;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractQueryNotePayableImpl;

public class CodelessQueryAcceptImpl extends CodeLessAbstractQueryNotePayableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return "6WH227";
    }

    @Override
    public String getBizDesc() {
        // Uses key CodelessQueryAccept_0 in the same resource group as the submit task.
        return ResManager.loadKDString("提示承兑同步","CodelessQueryAccept_0",
                "ebg-note-banks-ccb-dc",new Object[]{});
    }
}
