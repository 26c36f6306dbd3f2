/*
 * Registers a single routing (pretreat) atomic for note payables. It binds INotePayablePretreat to
 * the name notePayable with a localized description and reports the entry as BIZ metadata.
 */
package kd.ebg.note.business.notePayable.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.notePayable.atomic.INotePayablePretreat;
import kd.ebg.note.common.framework.frame.AtomicBizMeta;
import kd.ebg.note.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.note.common.framework.frame.AtomicMetaType;

/**
 * 收集应付票据的预处理（路由）原子
 */
public class NotePayablePretreatAtomicMetaCollectorImpl implements AtomicBizMetaCollector {

    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // bizName and subBizName are both notePayable, the names the business collector gives
        // INotePayable, so only the interface differs between the two entries.
        return Lists.newArrayList(AtomicBizMeta.builder().bizInterface(INotePayablePretreat.class).bizName("notePayable").subBizName("notePayable")
                .bizDesc(ResManager.loadKDString("应付票据路由", "NotePayablePretreatAtomicMetaCollectorImpl_0", "ebg-note-business")).build()
        );
    }

    @Override
    public AtomicMetaType type() {
        return AtomicMetaType.BIZ;
    }
}
