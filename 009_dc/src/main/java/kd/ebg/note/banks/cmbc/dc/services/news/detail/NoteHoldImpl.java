/*
 * Defines the holding-note query for the codeless base class: its transaction code, description,
 * yyyy-MM-dd date pattern, and how the outgoing message is finished.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.detail;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmbc.dc.services.news.CodelessUtil;
import kd.ebg.note.business.noteDetail.atomic.codeless.CodeLessAbstractNoteDetailImpl;

public class NoteHoldImpl extends CodeLessAbstractNoteDetailImpl {
    @Override
    public String getDateStr() {
        return "yyyy-MM-dd";
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "B2eNbsDraftHoldingBillsQry";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("持票查询", "NoteHoldImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]);
    }

    @Override
    public String getSendMsg(String msg) {
        return CodelessUtil.addAttributeToRoot(msg,getBizCode());
    }
}
