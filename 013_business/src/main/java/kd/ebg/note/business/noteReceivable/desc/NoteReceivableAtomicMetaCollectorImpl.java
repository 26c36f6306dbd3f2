/*
 * Registers two business atomic descriptions for notes receivable. INoteReceivable is registered
 * under the biz and sub-biz name noteReceivable, and IQueryNoteReceivable under
 * queryNoteReceivable. Each is labelled with a description loaded through ResManager from the
 * ebg-note-business resources.
 */
package kd.ebg.note.business.noteReceivable.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.noteReceivable.atomic.INoteReceivable;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.common.framework.frame.AtomicBizMeta;
import kd.ebg.note.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.note.common.framework.frame.AtomicMetaType;

public class NoteReceivableAtomicMetaCollectorImpl implements AtomicBizMetaCollector {
    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // A new list is built on every call, so a caller that alters it does not affect later
        // calls. The resource keys ending in _0 and _1 keep the two localized descriptions apart.
        return Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(INoteReceivable.class)
                        .bizName("noteReceivable")
                        .subBizName("noteReceivable")
                        .bizDesc(ResManager.loadKDString("应收票据", "NoteReceivableAtomicMetaCollectorImpl_0", "ebg-note-business", new Object[0]))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(IQueryNoteReceivable.class)
                        .bizName("queryNoteReceivable")
                        .subBizName("queryNoteReceivable")
                        .bizDesc(ResManager.loadKDString("应收票据同步", "NoteReceivableAtomicMetaCollectorImpl_1", "ebg-note-business", new Object[0]))
                        .build()
        );
    }

    @Override
    public AtomicMetaType type() {
        // Both entries are declared as BIZ metadata.
        return AtomicMetaType.BIZ;
    }
}
