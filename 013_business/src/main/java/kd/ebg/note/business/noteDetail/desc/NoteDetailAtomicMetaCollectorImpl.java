/*
 * Registers one business atomic for the note-detail query: a single AtomicBizMeta that ties the
 * INoteDetail interface to the biz and sub-biz name queryNoteDetail, with a localized description,
 * and reports its kind as BIZ.
 */
package kd.ebg.note.business.noteDetail.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.noteDetail.atomic.INoteDetail;
import kd.ebg.note.common.framework.frame.AtomicBizMeta;
import kd.ebg.note.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.note.common.framework.frame.AtomicMetaType;

public class NoteDetailAtomicMetaCollectorImpl implements AtomicBizMetaCollector {

    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // A new list is built on each call, so a caller can change it without affecting later
        // calls.
        return Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(INoteDetail.class)
                        .bizName("queryNoteDetail")
                        .subBizName("queryNoteDetail")
                        .bizDesc(ResManager.loadKDString("待签收票据查询", "NoteDetailAtomicMetaCollectorImpl_0",
                                "ebg-note-business", new Object[0]))
                        .build());
    }

    @Override
    public AtomicMetaType type() {
        return AtomicMetaType.BIZ;
    }
}
