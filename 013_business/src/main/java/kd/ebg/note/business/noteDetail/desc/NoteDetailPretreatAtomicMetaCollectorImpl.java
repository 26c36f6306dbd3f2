/*
 * Registers the pretreat counterpart of the note-detail query: one AtomicBizMeta that binds
 * INoteDetailPretreat under the same queryNoteDetail biz and sub-biz names that the detail
 * collector uses, with a localized description, typed as BIZ.
 */
package kd.ebg.note.business.noteDetail.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.noteDetail.atomic.INoteDetailPretreat;
import kd.ebg.note.common.framework.frame.AtomicBizMeta;
import kd.ebg.note.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.note.common.framework.frame.AtomicMetaType;

public class NoteDetailPretreatAtomicMetaCollectorImpl implements AtomicBizMetaCollector {

    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // The names are shared with NoteDetailAtomicMetaCollectorImpl, so both interfaces sit
        // under one business and only the interface and the description differ.
        return Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(INoteDetailPretreat.class)
                        .bizName("queryNoteDetail")
                        .subBizName("queryNoteDetail")
                        .bizDesc(ResManager.loadKDString("待签收票据路由", "NoteDetailPretreatAtomicMetaCollectorImpl_0",
                                "ebg-note-business", new Object[0]))
                        .build());
    }

    @Override
    public AtomicMetaType type() {
        return AtomicMetaType.BIZ;
    }
}
