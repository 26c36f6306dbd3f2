/*
 * Registers INoteReceivablePretreat as BIZ atomic metadata with a localized description loaded
 * through ResManager. It uses the biz and sub-biz name noteReceivable, the same names the
 * submission interface uses in NoteReceivableAtomicMetaCollectorImpl.
 */
package kd.ebg.note.business.noteReceivable.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.noteReceivable.atomic.INoteReceivablePretreat;
import kd.ebg.note.common.framework.frame.AtomicBizMeta;
import kd.ebg.note.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.note.common.framework.frame.AtomicMetaType;

public class NoteReceivablePretreatAtomicMetaCollectorImpl implements AtomicBizMetaCollector {
    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // The list holds a single entry and is rebuilt on each call.
        return Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(INoteReceivablePretreat.class)
                        .bizName("noteReceivable")
                        .subBizName("noteReceivable")
                        .bizDesc(ResManager.loadKDString("应收票据路由", "NoteReceivablePretreatAtomicMetaCollectorImpl_0", "ebg-note-business", new Object[0]))
                        .build()
        );
    }

    @Override
    public AtomicMetaType type() {
        return AtomicMetaType.BIZ;
    }
}
