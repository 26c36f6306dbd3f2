/*
 * Registers the two business atomics of the note-payable area: INotePayable under the name
 * notePayable, and IQueryNotePayable under queryNotePayable. Each entry uses the same string for
 * bizName and subBizName and takes its description from a localized resource.
 */
package kd.ebg.note.business.notePayable.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.notePayable.atomic.INotePayable;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.common.framework.frame.AtomicBizMeta;
import kd.ebg.note.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.note.common.framework.frame.AtomicMetaType;

/**
 * description:
 * 该类用于收集应付票据的原子元数据
 */
public class NotePayableAtomicMetaCollectorImpl implements AtomicBizMetaCollector {

    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // Each description is loaded by its resource key within ebg-note-business, so translations
        // follow the key and not the literal text.
        return Lists.newArrayList(AtomicBizMeta.builder().bizInterface(INotePayable.class).bizName("notePayable")
                .subBizName("notePayable").bizDesc(ResManager.loadKDString("应付票据", "NotePayableAtomicMetaCollectorImpl_0", "ebg-note-business")).build(),
                AtomicBizMeta.builder().bizInterface(IQueryNotePayable.class).bizName("queryNotePayable").subBizName("queryNotePayable")
                        .bizDesc(ResManager.loadKDString("应付票据同步", "NotePayableAtomicMetaCollectorImpl_1", "ebg-note-business")).build());
    }

    @Override
    public AtomicMetaType type() {
        // Both entries are reported as BIZ type, the same as in the pretreat collector.
        return AtomicMetaType.BIZ;
    }
}
