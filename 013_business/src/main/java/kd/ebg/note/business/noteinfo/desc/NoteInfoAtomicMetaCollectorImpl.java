/*
 * Registers a single business metadata entry. The entry binds INoteInfo to the business name
 * queryNoteInfo, uses the same value as its sub-business name and carries a localized description.
 * The collector reports its type as BIZ.
 */
package kd.ebg.note.business.noteinfo.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.noteinfo.atomic.INoteInfo;
import kd.ebg.note.common.framework.frame.AtomicBizMeta;
import kd.ebg.note.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.note.common.framework.frame.AtomicMetaType;

public class NoteInfoAtomicMetaCollectorImpl implements AtomicBizMetaCollector {

    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // Guava's Lists.newArrayList builds a new mutable list on each call.
        return Lists.newArrayList(
                AtomicBizMeta.builder().bizInterface(INoteInfo.class).bizName("queryNoteInfo").subBizName("queryNoteInfo")
                        .bizDesc(ResManager.loadKDString("贴现试算", "NoteInfoAtomicMetaCollectorImpl_0", "ebg-note-business")).build()
        );
    }

    @Override
    public AtomicMetaType type() {
        return AtomicMetaType.BIZ;
    }
}
